/*
 * Turns a JSON array of node objects into indented XML. advancedJsonToXml parses the text and
 * calls getChildXmlWithArray, which emits one element per object. That object's fields become
 * escaped attributes, and its child array becomes nested content. The output is wrapped in an
 * INTERFACE root before RuleToXmlUtil.formatXml lays it out. A JUnit test runs the conversion on a
 * local file.
 */
package com.quanovio.piscesplatform.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * 功能描述:json字符串转xml(高级模式)
 **/
public class AdvancedJsonToXmlUtil {

    /**
     * json转xml，高级模式
     */
    public static String advancedJsonToXml(String jsonString) {
        // The top level must be an array, and each item must be an object.
        JSONArray jsonArray = JSON.parseArray(jsonString);

        // 递归生成xml
        String xml = getChildXmlWithArray(jsonArray);
        // The single root is needed because the array can produce several sibling elements.
        xml = "<INTERFACE>" + xml + "</INTERFACE>";

        return RuleToXmlUtil.formatXml(xml, 4, false);
    }


    /**
     * 递归调用，生成xml
     */
    public static String getChildXmlWithArray(JSONArray jsonArray) {
        StringBuilder xml = new StringBuilder();

        for (Object object : jsonArray) {
            JSONObject jsonObject = (JSONObject) object;

            // Each object needs a tag field, whose value names the element.
            String tag = jsonObject.get("tag").toString();
            StringBuilder tagXml = new StringBuilder("<" + tag + " ");

            // 子节点xml，默认空
            String childXml = "";

            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                String key = entry.getKey();
                // 跳过不输出为xml属性的字段
                if ("tag".equals(key) || "id".equals(key) || "label".equals(key) || "disabled".equals(key)) {
                    // These four keys never become attributes.
                    continue;
                }

                Object value = entry.getValue();

                if ("child".equals(key)) {
                    // An empty child array gives an empty string, so the element is written
                    // self-closing, the same as when there is no child key.
                    childXml = getChildXmlWithArray((JSONArray) value);
                } else {
                    // For example, {"tag":"A","x":"1","child":[{"tag":"B"}]} gives <A x="1" ><B
                    // /></A>. Each attribute is followed by a space.
                    tagXml.append(key).append("=\"").append(getConvertValue(value.toString())).append("\" ");
                }
            }

            // 闭合标签
            if (childXml.isEmpty()) {
                tagXml.append("/>");
            } else {
                tagXml.append(">").append(childXml).append("</").append(tag).append(">");
            }

            xml.append(tagXml);
        }

        return xml.toString();
    }

    /**
     * 属性转义
     */
    public static String getConvertValue(String value) {
        // The ampersand is escaped first. Otherwise "<" would become "&lt;" and then "&amp;lt;".
        value = value.replaceAll("&", "&amp;");
        // replaceAll takes a regex, but none of these characters is special in one, so each is
        // matched literally; for example, a<b becomes a&lt;b.
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("'", "&apos;");
        value = value.replaceAll("\"", "&quot;");
        return value;
    }

    /**
     * 测试
     */
    @Test
    public void test() throws IOException {
        File file = new File("E:\\Dev\\Git\\Ability\\ability-base\\ability-admin-plugin\\admin-pisces-platform\\src\\main\\java\\com\\quanovio\\piscesplatform\\util\\testAdvanced.xml");
        String s = FileUtils.readFileToString(file, "UTF-8");

        String s1 = advancedJsonToXml(s);
        System.out.println();
        System.out.println(s1);

        // 写操作，会覆盖原文件数据
        File writeFile = new File("E:\\Dev\\Git\\Ability\\ability-base\\ability-admin-plugin\\admin-pisces-platform\\src\\main\\java\\com\\quanovio\\piscesplatform\\util\\testAdvanced.json");
        FileOutputStream fos = new FileOutputStream(writeFile, false);
        // The output is written as UTF-8, the same charset used to read the input.
        fos.write(s1.getBytes(StandardCharsets.UTF_8));
        fos.close();
    }

}
