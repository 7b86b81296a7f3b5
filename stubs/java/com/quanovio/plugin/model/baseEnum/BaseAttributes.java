package com.quanovio.plugin.model.baseEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the maker's plugin library: the attributes that the BaseTags templates use.
 */
@Getter
@AllArgsConstructor
public enum BaseAttributes {
    ATTRIBUTE_INPATH("inPath", "源路径"),
    ATTRIBUTE_RETURNPATH("returnPath", "目标路径"),
    ATTRIBUTE_TYPE("type", "类型"),
    ATTRIBUTE_METHOD("method", "方法"),
    ATTRIBUTE_OPERATOR("operator", "操作符"),
    ATTRIBUTE_VALUE("value", "比较值"),
    ATTRIBUTE_LOGIC("logic", "逻辑关系"),
    ATTRIBUTE_START("start", "起始值"),
    ATTRIBUTE_END("end", "结束值"),
    ATTRIBUTE_STEP("step", "步长"),
    ATTRIBUTE_VARIABLE("variable", "变量名");

    private final String code;

    private final String label;
}
