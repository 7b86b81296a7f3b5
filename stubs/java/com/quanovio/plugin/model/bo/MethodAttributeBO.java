package com.quanovio.plugin.model.bo;

import lombok.Data;

/**
 * Stand-in for the maker's plugin library: the attributes of one tag, absent ones as "".
 */
@Data
public class MethodAttributeBO {
    private String inPath;
    private String returnPath;
    private String type;
    private String method;
    private String start;
    private String operator;
    private String end;
    private String step;
    private String variable;
}
