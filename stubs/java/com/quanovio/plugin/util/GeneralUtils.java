package com.quanovio.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.bo.MethodAttributeBO;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * Stand-in for the maker's plugin library: reads tag attributes and converts texts to the
 * BaseObjects types.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    public static MethodAttributeBO getMethodAttribute(Element element) {
        MethodAttributeBO bo = new MethodAttributeBO();
        bo.setInPath(attribute(element, BaseAttributes.ATTRIBUTE_INPATH));
        bo.setReturnPath(attribute(element, BaseAttributes.ATTRIBUTE_RETURNPATH));
        bo.setType(attribute(element, BaseAttributes.ATTRIBUTE_TYPE));
        bo.setMethod(attribute(element, BaseAttributes.ATTRIBUTE_METHOD));
        bo.setStart(attribute(element, BaseAttributes.ATTRIBUTE_START));
        bo.setOperator(attribute(element, BaseAttributes.ATTRIBUTE_OPERATOR));
        bo.setEnd(attribute(element, BaseAttributes.ATTRIBUTE_END));
        bo.setStep(attribute(element, BaseAttributes.ATTRIBUTE_STEP));
        bo.setVariable(attribute(element, BaseAttributes.ATTRIBUTE_VARIABLE));
        return bo;
    }

    private static String attribute(Element element, BaseAttributes attribute) {
        return StringUtils.defaultString(element.attributeValue(attribute.getCode()));
    }

    /**
     * Converts a text to the named type; an empty text gives null for every type but String.
     */
    public static Object getObjectByType(String type, String text) throws InterfaceException {
        if ("String".equals(type) || text == null) {
            return text;
        }
        if (text.trim().isEmpty()) {
            return null;
        }
        switch (type) {
            case "Integer":
                return Integer.valueOf(text.trim());
            case "Long":
                return Long.valueOf(text.trim());
            case "Double":
                return Double.valueOf(text.trim());
            case "BigDecimal":
                return new BigDecimal(text.trim());
            case "Boolean":
                return Boolean.valueOf(text.trim());
            case "JSONObject":
                return JSON.parseObject(text, Feature.OrderedField);
            case "JSONArray":
                return JSON.parseObject(text, JSONArray.class, Feature.OrderedField);
            case "Object":
                return JSON.isValid(text) ? JSON.parse(text, Feature.OrderedField) : text;
            default:
                throw new InterfaceException("不支持的数据类型: " + type);
        }
    }
}
