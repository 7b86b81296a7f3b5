package com.quanovio.plugin.model.baseEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the maker's plugin library: the tags of the conversion XML. code is the element
 * name; template is the element with its "##" slots in the order RuleToXmlUtil fills them.
 */
@Getter
@AllArgsConstructor
public enum BaseTags {
    TAG_INTERFACE("INTERFACE", "接口", "<INTERFACE>##</INTERFACE>"),
    TAG_VALUATION("VALUATION", "赋值", "<VALUATION returnPath=\"##\" type=\"##\" inPath=\"##\"/>"),
    TAG_VARIABLE("VARIABLE", "变量", "<VARIABLE variable=\"##\" type=\"##\" inPath=\"##\"/>"),
    TAG_IF("IF", "条件", "<IF inPath=\"##\" operator=\"##\" value=\"##\" type=\"##\" logic=\"##\">##</IF>"),
    TAG_FOR("FOR", "循环", "<FOR start=\"##\" operator=\"##\" end=\"##\" step=\"##\" variable=\"##\">##</FOR>"),
    TAG_CLASS("CLASS", "方法", "<CLASS inPath=\"##\" method=\"##\">##</CLASS>"),
    TAG_PARAM("PARAM", "参数", "<PARAM inPath=\"##\" type=\"##\"/>"),
    TAG_PRINT("PRINT", "打印", "<PRINT inPath=\"##\" value=\"##\"/>");

    private final String code;

    private final String label;

    private final String template;
}
