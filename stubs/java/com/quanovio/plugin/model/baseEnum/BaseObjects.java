package com.quanovio.plugin.model.baseEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the maker's plugin library: the value types of the docx data and the XML.
 */
@Getter
@AllArgsConstructor
public enum BaseObjects {
    OBJECT_STRING("String", "字符串"),
    OBJECT_INTEGER("Integer", "整数"),
    OBJECT_LONG("Long", "长整数"),
    OBJECT_DOUBLE("Double", "浮点数"),
    OBJECT_BIGDECIMAL("BigDecimal", "高精度小数"),
    OBJECT_BOOLEAN("Boolean", "布尔"),
    OBJECT_JSONOBJECT("JSONObject", "JSON对象"),
    OBJECT_JSONARRAY("JSONArray", "JSON数组"),
    OBJECT_OBJECT("Object", "对象");

    private final String code;

    private final String label;
}
