package com.quanovio.portalcommon.util;

import com.quanovio.plugin.base.exception.ZTBusinessException;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.ObjectUtils;

/**
 * Stand-in for the maker's portal-common library: checks that the named fields of a bean are
 * set, and raises a business error naming the first empty one.
 */
public class ValidBatchUtils {

    private ValidBatchUtils() {
    }

    public static void isNotEmpty(Object bean, String[] fieldNames) {
        if (bean == null) {
            throw new ZTBusinessException("参数不能为空");
        }
        BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
        for (String fieldName : fieldNames) {
            Object value = wrapper.getPropertyValue(fieldName);
            if (ObjectUtils.isEmpty(value)) {
                throw new ZTBusinessException(fieldName + "不能为空");
            }
        }
    }
}
