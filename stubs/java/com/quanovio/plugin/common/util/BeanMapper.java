package com.quanovio.plugin.common.util;

import org.springframework.beans.BeanUtils;

/**
 * Stand-in for the maker's plugin library: copies the like-named properties of a bean into a new
 * instance of another class. A null source gives null.
 */
public class BeanMapper {

    private BeanMapper() {
    }

    public static <T> T map(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
