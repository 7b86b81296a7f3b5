/*
 * Turns a JSON description of abilities into an XML rule document, or hands a non-empty rule array
 * straight to AdvancedJsonToXmlUtil. On the docx path each ability's fields are walked in document
 * order, with getPropertiesXml, getJSONObjectXml and getItemsXml recursing into each other to emit
 * assignment, method-call and loop nodes by filling "##" slots in the BaseTags templates.
 * Abilities are chained: every ability except the last is followed by an invoke whose result lands
 * under the defaultReturn path, and the last one's target is assigned back to the request or
 * response root. Relative source paths are resolved against the static REQ_PATH, which initReqPath
 * or the ability loop overwrites, so output depends on REQ_OR_RSP being set beforehand and on this
 * state shared between calls. The assembled text is wrapped in the interface template and
 * re-indented by formatXml.
 */
package com.quanovio.piscesplatform.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseTags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.springframework.util.ObjectUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 规则串转XML
 */
public class RuleToXmlUtil {

    /**
     * Serves two purposes: the slot marker inside every template, and a prefix on source paths
     * that point into the defaultReturn area filled by earlier ability calls.
     */
    public static final String TAG_REPLACE = "##";

    /**
     * Marks an array segment in a field path, such as "items[]", which arrayItemConversion
     * rewrites into the "[*items*]" form.
     */
    public static final String LIST_REPLACE = "[]";

    /**
     * Prefix on a source path that conversionOriginFiled replaces with TARGET_PATH, used to read
     * back an ability's assembled target object.
     */
    public static final String RETURN_REPLACE = "&&";

    /**
     * Each template is filled by repeated replaceFirst of "##", left to right. Text inserted into
     * an earlier slot is searched again by later calls, so a substituted value that contains "##"
     * would take the next value in place of the real slot.
     */
    public static final String INTERFACE_TEMPLATE = BaseTags.TAG_INTERFACE.getTemplate();

    public static final String VALUATION_TEMPLATE = BaseTags.TAG_VALUATION.getTemplate();

    public static final String VARIABLE_TEMPLATE = BaseTags.TAG_VARIABLE.getTemplate();

    public static final String IF_TEMPLATE = BaseTags.TAG_IF.getTemplate();

    public static final String FOR_TEMPLATE = BaseTags.TAG_FOR.getTemplate();

    public static final String CLASS_TEMPLATE = BaseTags.TAG_CLASS.getTemplate();

    public static final String PARAM_TEMPLATE = BaseTags.TAG_PARAM.getTemplate();

    public static final String PRINT_TEMPLATE = BaseTags.TAG_PRINT.getTemplate();

    /**
     * ESB中的请求报文存放的根路径
     */
    public static final String ROOT_PATH = "$.system.variable.";

    /**
     * 入参存放路径
     */
    public static final String OBJECT_ROOT_PATH_REQ = "$.system.variable.reqText.";

    /**
     * 出参存放路径
     */
    public static final String OBJECT_ROOT_PATH_RSP = "$.system.variable.rspText.";

    /**
     * 全局变量 反注册不继承 req
     */
    public static String REQ_PATH = "";

    /**
     * 用于区分生成入参或出参 入参 ： req ; 出参：rsp
     */
    public static String REQ_OR_RSP = "req";

    /**
     * 目标路径
     */
    public static final String TARGET_PATH = "$.system.variable.targetText.";

    /**
     * 中间桶查询路径
     */
    public static final String CHILD_RETURN_PATH = "$.system.variable.defaultReturn.";

    /**
     * Must run before any relative path is converted, because conversionOriginFiled and
     * getItemsXml prefix relative paths with REQ_PATH. Any REQ_OR_RSP value other than "req" or
     * "rsp" throws instead of leaving REQ_PATH unchanged.
     */
    public static void initReqPath() {
        if ("req".equals(REQ_OR_RSP)) {
            REQ_PATH = OBJECT_ROOT_PATH_REQ;
        } else if ("rsp".equals(REQ_OR_RSP)) {
            REQ_PATH = OBJECT_ROOT_PATH_RSP;
        } else {
            throw new ZTBusinessException("REQ_OR_RSP标识符内容错误：" + REQ_OR_RSP);
        }
    }

    /**
     * 解析规则串
     * @param docx 能力的文档结构json
     * @param rule 能力编排中的规则串
     * @return 返回xml
     */
    public static String ruleToXmlUtil(String docx, String rule) {
        // Both inputs are parsed before the emptiness check, so malformed JSON in either one fails
        // here, before the null return below.
        JSONObject docxObject = JSON.parseObject(docx);
        JSONArray ruleArray = JSON.parseArray(rule);
        // Returns null only when both the docx and the rule are empty. If just one is present,
        // processing goes on with whichever exists.
        if ((ObjectUtils.isEmpty(docx) || ObjectUtils.isEmpty(docxObject)) &&
            (ObjectUtils.isEmpty(rule) || ObjectUtils.isEmpty(ruleArray))) {
            return null;
        }

        // A non-blank rule that parses to a non-empty array takes priority; the docx is then
        // ignored entirely.
        if (StringUtils.isNotBlank(rule) && Boolean.FALSE.equals(ObjectUtils.isEmpty(ruleArray))) {
            // 如果规则串存在 直接解析规则串
            return AdvancedJsonToXmlUtil.advancedJsonToXml(rule);
        } else {
            // 如果不存在 解析docx
            try {
                StringBuilder xml = new StringBuilder();
                // Parsed again with OrderedField so abilities keep their order in the text. Order
                // matters because only the last entry gets the final assignment, while every other
                // entry gets an invoke.
                JSONObject docxJson = JSON.parseObject(docx, Feature.OrderedField);

                int abilityCount = 0;
                for (Map.Entry<String, Object> abilityJson : docxJson.entrySet()) {
                    String abilityEname = abilityJson.getKey();
                    JSONObject abilityObject = (JSONObject) JSON.toJSON(abilityJson.getValue());
                    // A missing "type" key throws a NullPointerException here, which the catch
                    // below rewraps as a business exception.
                    String type = abilityObject.get("type").toString();
                    if ("Array".equals(type)) {
                        // For an "Array" ability, relative paths resolve directly under
                        // "$.system.variable." instead of under reqText or rspText.
                        REQ_PATH = ROOT_PATH;
                    } else if ("Object".equals(type)) {
                        initReqPath();
                    } else {
                        throw new ZTBusinessException(abilityEname + "能力的数据类型错误！当前类型为" + type);
                    }

                    // Each ability's fields are written under its own target branch. For example,
                    // ability "queryUser" with field "id" gets target path
                    // "$.system.variable.targetText.queryUser.id".
                    String abilityXml = getPropertiesXml((JSONObject) JSON.toJSON(abilityObject.get("properties")),
                            TARGET_PATH + abilityEname);

                    xml.append(abilityXml);
                    abilityCount++;
                    // 判断是否是最后一个能力对象 如果不是最后一个对象则添加反注册
                    if (docxJson.size() != abilityCount) {
                        // The call's result is stored at
                        // "$.system.variable.defaultReturn.<ability>", which later fields can read
                        // through "##<ability>..." source paths.
                        xml.append(getInvokeXml(abilityEname));
                    } else {
                        // 如果是最后一个能力 则进行出参转化 无条件
                        initReqPath();
                        // "&&name" becomes "$.system.variable.targetText.name" as the source. The
                        // target is REQ_PATH without its trailing dot, for example
                        // "$.system.variable.reqText" in req mode.
                        xml.append(getValuationXml(RETURN_REPLACE + abilityEname, "String",
                                REQ_PATH.substring(0, REQ_PATH.length() - 1)));
                    }
                }
                // quoteReplacement is needed because the body is full of "$..." paths, which
                // replaceFirst would otherwise read as group references.
                xml = new StringBuilder(INTERFACE_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(xml.toString())));
                // Uses a four-space indent and keeps the XML declaration. A body that is not
                // well-formed fails here with the raw text included in the error.
                return formatXml(xml.toString(), 4, false);
            } catch (Exception e) {
                // Every failure, including business exceptions from deeper calls, is rewrapped
                // with only its message, so the original stack trace is lost.
                throw new ZTBusinessException(e.getMessage());
            }
        }
    }

    /**
     * 拼装规则串中的 中的一个util
     * @param jsonObject 对象内拥有的属性
     * @param parentField 当前字段的父字段
     * @return 返回属性xml
     */
    public static String getJSONObjectXml(JSONObject jsonObject, String parentField) {
        // Handles one field. Precedence goes array items first, then class, then originField, then
        // nested properties. A defaultValue assignment is emitted before a class or origin
        // assignment, not instead of it.
        StringBuilder xml = new StringBuilder();
        Map<String, String> properties = getProperties(jsonObject);
        // type 不能为空
        if (ObjectUtils.isEmpty(properties.get("type"))) {
            throw new ZTBusinessException("目标字段为" + parentField + "字段type为空，请检查结构!");
        }

        // "Array" was already renamed to "JSONArray" by getProperties, and "Object" to
        // "JSONObject".
        if ("JSONArray".equals(properties.get("type"))) {
            if (ObjectUtils.isEmpty(properties.get("items"))) {
                throw new ZTBusinessException("目标字段为" + parentField + "的Array类型下面 " +
                        "没有指定items，请开发人员检查！");
            }
            // The field's own originField and defaultValue are copied onto the item definition,
            // because getItemsXml reads them from there to choose the loop source and the loop
            // variable name.
            JSONObject itemsObject = JSON.parseObject(properties.get("items"));
            if (StringUtils.isNotBlank(properties.get("originField"))) {
                itemsObject.put("originField", properties.get("originField"));
            }
            if (StringUtils.isNotBlank(properties.get("defaultValue"))) {
                itemsObject.put("defaultValue", properties.get("defaultValue"));
            }
            String itemsXml = getItemsXml(itemsObject, parentField);
            // Blank item output, for example items without properties, falls through to the
            // generic handling below, where an array with only items and no other qualifying key
            // returns null.
            if (StringUtils.isNotBlank(itemsXml)) {
                xml.append(itemsXml);
                return xml.toString();
            }
        }

        // A field with none of defaultValue, originField, properties or class produces nothing.
        // getPropertiesXml skips the null, so such fields are silently left out.
        if (Boolean.FALSE.equals(StringUtils.isNotBlank(properties.get("defaultValue")) ||
                        StringUtils.isNotBlank(properties.get("originField")) ||
                        StringUtils.isNotBlank(properties.get("properties")) ||
                        StringUtils.isNotBlank(properties.get("class")))) {
            return null;
        }

        if (properties.get("description") != null) {
            // The description becomes an XML comment placed just before the field's nodes.
            xml.append(getDescriptionXml(properties.get("description")));
        }
        if (properties.get("defaultValue") != null) {
            xml.append(getDefaultValueXml(properties.get("defaultValue"), properties.get("type"), parentField));
        }

        if (StringUtils.isNotBlank(properties.get("class"))) {
            // With a class, the method's return value is assigned to this field. Example:
            // {"type":"String","class":{...}} assigns the call result to parentField as String.
            xml.append(getClassXml(properties.get("class"), properties.get("type"), parentField));
            // class 下面不会有properties 所以直接return
            if (properties.get("notNull") != null && "true".equals(properties.get("notNull"))) {
                xml.append(getNotNullXml(parentField));
            }
            return xml.toString();
        }

        if (StringUtils.isNotBlank(properties.get("originField"))) {
            // Example: {"type":"String","originField":"user.name"} in req mode assigns from
            // "$.system.variable.reqText.user.name" into parentField.
            xml.append(getValuationXml(properties.get("originField"), properties.get("type"), parentField));
            // originField 下面不会有properties 所以直接return
            if (properties.get("notNull") != null && "true".equals(properties.get("notNull"))) {
                xml.append(getNotNullXml(parentField));
            }
            return xml.toString();
        }
        // This is reached for an object only without a class or originField. An object carrying
        // only a defaultValue and no properties throws here, even though its default was already
        // appended.
        if ("JSONObject".equals(properties.get("type"))) {
            if (StringUtils.isNotBlank(properties.get("properties"))) {
                // Children get paths extended by "." plus their key, so nesting depth follows the
                // JSON structure.
                String propertiesXml = getPropertiesXml(JSON.parseObject(properties.get("properties"), Feature.OrderedField),
                        parentField);
                if (propertiesXml != null) {
                    xml.append(propertiesXml);
                }
            } else {
                throw new ZTBusinessException(parentField + "目标字段的孩子节点数据为空！请检查文件格式");
            }
        }
        // The check needs the literal string "true", so a boolean true, which is turned into
        // "true" by getProperties, also matches.
        if (properties.get("notNull") != null && "true".equals(properties.get("notNull"))) {
            xml.append(getNotNullXml(parentField));
        }
        return xml.toString();
    }

    /**
     * 拼装规则串中的 中的一个util
     * @param jsonObject 对象内的属性列表
     * @param parentField 当前字段的父字段
     * @return 返回属性列表xml
     */
    public static String getPropertiesXml(JSONObject jsonObject, String parentField) {
        StringBuilder xml = new StringBuilder();
        // Entry order follows the parsed object, so callers that parse with OrderedField get
        // children in their written order.
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Each value must be a JSON object. A plain value such as a string is not a
            // JSONObject, and the cast throws a ClassCastException.
            String jsonObjectXml = getJSONObjectXml((JSONObject) JSON.toJSON(value), parentField + "." + key);
            if (jsonObjectXml != null) {
                xml.append(jsonObjectXml);
            }
        }
        return xml.toString();
    }

    /**
     * 拼装规则串中的 中的一个util
     * @param jsonObject 数组下面的对象
     * @param parentField 当前字段的父字段
     * @return 数组项xml
     */
    public static String getItemsXml(JSONObject jsonObject, String parentField) {
        // 注意·数组的轮询变量临时使用 仅在for内使用
        StringBuilder xml = new StringBuilder();
        // The loop variable name is the last path segment of originField. For example
        // "order.items" gives "items", and "items" with no dot gives "items" as well.
        Map<String, String> properties = getProperties(jsonObject);
        String tempListName = "";
        String originField = properties.get("originField");
        String defaultValue = properties.get("defaultValue");
        if (StringUtils.isNotBlank(originField)) {
            int lastDotIndex = originField.lastIndexOf(".");
            if (lastDotIndex == -1) {
                tempListName = originField;
            } else {
                tempListName = originField.substring(lastDotIndex + 1);
            }
        }
        // Only item definitions with properties produce output. Without properties this returns
        // "", and getJSONObjectXml falls back to its general handling.
        if (StringUtils.isNotBlank(properties.get("properties"))) {
            String propertiesXml;
            if (tempListName.isEmpty()) {
                // With no source array, children are addressed at index 0, giving a single element
                // at "parent[0].child".
                propertiesXml = getPropertiesXml(JSON.parseObject(properties.get("properties"), Feature.OrderedField),
                        parentField + "[0]");
            } else {
                // With a source, children use the "[*name*]" marker tied to the loop variable, for
                // example "parent[*items*].child".
                propertiesXml = getPropertiesXml(JSON.parseObject(properties.get("properties"), Feature.OrderedField),
                        parentField + "[*" + tempListName + "*]");
            }
            if (StringUtils.isNotBlank(propertiesXml)) {
                // 轮询次数
                String stopCountField = originField;

                // The loop limit is derived from the source. Without an origin it is "1", so there
                // is one pass. "##x.list" becomes
                // "$.system.variable.defaultReturn.x.list.length()". "order.items" in req mode
                // becomes "$.system.variable.reqText.order.items.length()". Any "[]" segments are
                // rewritten by arrayItemConversion.
                if (ObjectUtils.isEmpty(stopCountField)) {
                    stopCountField = "1";
                } else {
                    if (stopCountField.startsWith(TAG_REPLACE)) {
                        stopCountField = arrayItemConversion(CHILD_RETURN_PATH +
                                stopCountField.substring(2) + ".length()");
                    } else {
                        stopCountField = arrayItemConversion(REQ_PATH + stopCountField + ".length()");
                    }
                }

                // FOR slots in order: start value, comparator, limit, step, loop variable, body.
                // The comparator is "&lt;" because it is placed inside XML text.
                String forXml = FOR_TEMPLATE.replaceFirst(TAG_REPLACE, "0");
                forXml = forXml.replaceFirst(TAG_REPLACE, "&lt;");
                forXml = forXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(stopCountField));
                forXml = forXml.replaceFirst(TAG_REPLACE, "++");
                // Falls back to "tempName" when there is no source, so the loop still has a
                // variable name.
                forXml = forXml.replaceFirst(TAG_REPLACE, tempListName.isEmpty() ? "tempName" : tempListName);
                forXml = forXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(propertiesXml));

                xml.append(forXml);

            } else if (StringUtils.isNotBlank(originField)) {
                // These branches run only when properties exist but all children produced nothing.
                // The whole array is then assigned from the origin, or else from the defaultValue
                // run through path conversion.
                xml.append(getValuationXml(originField, "JSONArray", parentField));
            } else if (StringUtils.isNotBlank(defaultValue)) {
                xml.append(getValuationXml(defaultValue, "JSONArray", parentField));
            }
        }
        return xml.toString();
    }

    /**
     * 获取规则串中的 中的一个util
     * @param jsonObject jsonObject
     * @return 返回properties
     */
    public static Map<String, String> getProperties(JSONObject jsonObject) {
        // Flattens one field definition into string values. Nested structures are re-serialized to
        // JSON text so callers can parse them again, and a null value throws at toString.
        Map<String, String> properties = new HashMap<>(7);
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            switch (key) {
                case "properties":
                case "class":
                case "items":
                    // These three are kept as JSON text because getJSONObjectXml, getItemsXml and
                    // getClassXml parse them again. toString would not give that format reliably.
                    properties.put(key, JSON.toJSONString(value));
                    break;
                case "type":
                    // Maps the docx type names to the JSONObject and JSONArray names used in the
                    // XML. Any other type, such as "String", passes through unchanged.
                    if ("Object".equals(value.toString())) {
                        properties.put("type", "JSONObject");
                    } else if ("Array".equals(value.toString())) {
                        properties.put("type", "JSONArray");
                    } else {
                        properties.put("type", value.toString());
                    }
                    break;
                default:
                    properties.put(key, value.toString());
            }
        }
        return properties;
    }

    /**
     * 获取能力调用的xml
     * @param abilityEname 能力的英文名
     * @return 返回能力调用的字段xml
     */
    public static String getInvokeXml(String abilityEname) {
        // Builds a four-parameter call: the "$.system.base" object, the ability name, the fixed
        // version "v1", and the ability's assembled target object. getClassXml requires that the
        // method's template accepts a count of 4.
        String invokeJsonString = "{\"method\":\"Ability.invoke(msgContext, svcName, version, reqData, inputProtocol)\"," +
                "\"param\":[{\"type\":\"Object\",\"originField\":\"$.system.base\"},{\"type\":\"String\"," +
                "\"defaultValue\":\"" + abilityEname + "\"},{\"type\":\"String\",\"defaultValue\":\"v1\"},{\"type\":\"String\"," +
                "\"originField\":\"" + TARGET_PATH + abilityEname + "\"}]}";
        String returnType = "JSONObject";
        // Stored under defaultReturn, where "##<ability>" source paths in later abilities resolve.
        String returnField = CHILD_RETURN_PATH + abilityEname;
        return getClassXml(invokeJsonString, returnType, returnField);
    }

    /**
     * 获取字段描述切转化成一条注释
     * @param description 描述信息
     * @return 返回description xml
     */
    public static String getDescriptionXml(String description) {
        // The description is inserted as is, inside an XML comment.
        return "<!-- " + description + " -->";
    }

    /**
     * 获取默认的value xml
     * @param defaultValue 默认值
     * @param type         类型
     * @param parentField  父字段
     * @return 返回默认值切转化xml
     */
    public static String getDefaultValueXml(String defaultValue, String type, String parentField) {
        // 将&、双引号和<转义
        defaultValue = defaultValue.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");

        // The slots are filled in the order target field, type, value. The value goes in without
        // path conversion, unlike getValuationXml.
        String defaultValueXml = VALUATION_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(parentField));
        defaultValueXml = defaultValueXml.replaceFirst(TAG_REPLACE, type);
        defaultValueXml = defaultValueXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(defaultValue));
        return defaultValueXml;
    }

    /**
     * 获取从源自段转化后的xml
     * @param originField 源自段
     * @param type        类型
     * @param parentField 父字段
     * @return 获取转化后的字段xml
     */
    public static String getValuationXml(String originField, String type, String parentField) {
        // Uses the same slots as getDefaultValueXml, but the source is resolved to a full path
        // first. An empty originField stays empty, which getClassXml relies on for method return
        // assignments.
        String inPath = conversionOriginFiled(originField);
        String valuationXml = VALUATION_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(parentField));
        valuationXml = valuationXml.replaceFirst(TAG_REPLACE, type);
        valuationXml = valuationXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(inPath));

        return valuationXml;
    }

    /**
     * 将源字段转化成对应的路径
     * @param originField 源自段
     * @return 返回转化后的路径
     */
    public static String conversionOriginFiled(String originField) {
        // Array markers are converted before prefixing. Then "&&" is replaced wherever it occurs.
        // A "##" path is expected to start with "##", because substring(2) drops the first two
        // characters. A path starting with "$" is already absolute and stays as it is. Anything
        // else non-empty is relative to REQ_PATH. Examples: "##x.y" becomes
        // "$.system.variable.defaultReturn.x.y", and "a.b" in req mode becomes
        // "$.system.variable.reqText.a.b". An empty string stays empty.
        originField = arrayItemConversion(originField);
        // "&&" is checked first, so a path containing both markers only gets the TARGET_PATH
        // substitution.
        if (originField.contains(RETURN_REPLACE)) {
            originField = originField.replace(RETURN_REPLACE, TARGET_PATH);
        } else if (originField.contains(TAG_REPLACE)) {
            originField = CHILD_RETURN_PATH + originField.substring(2);
        } else if (originField.length() != 0 && !originField.startsWith("$")) {
            // The result depends on whatever REQ_PATH holds at call time, set by initReqPath or by
            // the ability loop.
            originField = REQ_PATH + originField;
        }
        return originField;
    }

    /**
     * 将字段中的数组标识[]转化为[*字段名*]
     * @param originField 字段路径
     * @return 获取转换后
     */
    public static String arrayItemConversion(String originField) {
        // Only segments that end in "[]" are rewritten. Example: "order.items[].id" becomes
        // "order.items[*items*].id". Other segments are rejoined with dots unchanged.
        if (originField.contains(LIST_REPLACE)) {
            String[] originFields = originField.split("\\.");
            originField = "";
            for (String field : originFields) {
                if (field.endsWith(LIST_REPLACE)) {
                    originField += field.replace(LIST_REPLACE, "[*" + field.substring(0, field.length() - 2) + "*]");
                } else {
                    originField += field;
                }
                originField += ".";
            }
            // Removes the dot appended after the last segment. String.split also drops trailing
            // empty segments, so an input ending in "." loses that dot.
            if (originField.endsWith(".")) {
                originField = originField.substring(0, originField.length() - 1);
            }
        }
        return originField;
    }

    /**
     * 判断字段是否为空
     * @param originField 字段名
     * @return 当前始终返回空串
     */
    public static String getNotNullXml(String originField) {
        String printXml = PRINT_TEMPLATE.replaceFirst(TAG_REPLACE, "");
        printXml = printXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(originField + "源单字段为空，请检查报文"));
        String ifXml = IF_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(originField));
        ifXml = ifXml.replaceFirst(TAG_REPLACE, "==");
        ifXml = ifXml.replaceFirst(TAG_REPLACE, "null");
        ifXml = ifXml.replaceFirst(TAG_REPLACE, "null");
        ifXml = ifXml.replaceFirst(TAG_REPLACE, "");
        ifXml = ifXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(printXml));
        return "";
    }

    /**
     * 执行方法的xml
     * @param classString 方法定义json
     * @param type        返回值类型
     * @param returnField 返回值存放字段
     * @return 执行方法的xml
     */
    public static String getClassXml(String classString, String type, String returnField) {
        try {
            // classString carries the source path, the method code and the parameter array. The
            // parameter key is the lowercased code of TAG_PARAM.
            JSONObject classObject = JSON.parseObject(classString);
            // 目标字段的路径
            String inPath = "";
            if (Boolean.FALSE.equals(ObjectUtils.isEmpty(classObject.get(BaseAttributes.ATTRIBUTE_INPATH.getCode())))) {
                inPath = conversionOriginFiled(classObject.get(BaseAttributes.ATTRIBUTE_INPATH.getCode()).toString());
            }

            String method = classObject.get(BaseAttributes.ATTRIBUTE_METHOD.getCode()).toString();
            JSONArray params = (JSONArray) classObject.get(BaseTags.TAG_PARAM.getCode().toLowerCase());

            // The method template is split on commas. Element 1 lists accepted parameter counts
            // separated by colons, and element 2 counts return assignments. For example, "x,2:3,1"
            // accepts 2 or 3 parameters and emits one return assignment.
            String[] paramAndValuation = BaseMethods.getWithCode(method).getTemplate().split(",");

            // 判断当前入参和出参个数是否符合 多个方法共用一个方法
            String[] paramCounts = paramAndValuation[1].split(":");
            boolean checkParamCount = Boolean.FALSE;
            for (String paramCount : paramCounts) {
                // Counts are compared as strings, so params.size() 4 matches only the literal "4"
                // in the template.
                if (paramCount.equals(params.size() + "")) {
                    checkParamCount = Boolean.TRUE;
                }
            }
            if (Boolean.FALSE.equals(checkParamCount)) {
                throw new ZTBusinessException("执行方法" + method + "的时候，参数个数不正确，请检查！");
            }
            String valuationCount = paramAndValuation[2];

            String classXml = CLASS_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(inPath));
            classXml = classXml.replaceFirst(TAG_REPLACE, method);

            StringBuilder methodXml = new StringBuilder();

            for (Object param : params) {
                JSONObject paramMap = (JSONObject) param;
                String paramXml = "";
                // Each parameter needs exactly one of defaultValue or originField. Having both or
                // neither throws. A defaultValue is used as written, while an originField is
                // converted to a full path.
                if (Boolean.FALSE.equals(ObjectUtils.isEmpty(paramMap.get("defaultValue"))) &&
                        ObjectUtils.isEmpty(paramMap.get("originField"))) {
                    paramXml = PARAM_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(paramMap.get("defaultValue").toString()));
                } else if (Boolean.FALSE.equals(ObjectUtils.isEmpty(paramMap.get("originField"))) &&
                        ObjectUtils.isEmpty(paramMap.get("defaultValue"))) {
                    paramXml = PARAM_TEMPLATE.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(conversionOriginFiled(paramMap.get("originField").toString())));
                } else {
                    throw new ZTBusinessException(method + "方法中没指定入参或者既指定了默认值又指定了源单字段");
                }
                // The second slot of the parameter template takes the parameter's type. A
                // parameter without a "type" key throws a NullPointerException, which is rewrapped
                // below.
                paramXml = paramXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(paramMap.get("type").toString()));
                methodXml.append(paramXml);
            }

            if (!"0".equals(valuationCount)) {
                // The empty source means the valuation node carries no source path. Only the
                // target field and type tell where the method result goes.
                methodXml.append(getValuationXml("", type, returnField));
            }
            classXml = classXml.replaceFirst(TAG_REPLACE, Matcher.quoteReplacement(methodXml.toString()));

            return classXml;
        } catch (Exception e) {
            // The business exceptions thrown above are caught here too and rewrapped, so their
            // messages end up prefixed with the target field.
            throw new ZTBusinessException("获取Class标签错误，目标字段为：" + returnField + "异常详情为：" + e.getMessage());
        }
    }

    /**
     * 格式化xml
     */
    public static String formatXml(final String xmlString,
                       final int indent,
                       final boolean ignoreDeclaration) {
        // Parses the assembled text into a DOM and serializes it again with indentation. The parse
        // fails on anything that is not well-formed, such as unescaped "<" in a description.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // A DOCTYPE declaration makes the parse fail, and external entities and DTDs are not
            // loaded.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource src = new InputSource(new StringReader(xmlString));
            Document document = db.parse(src);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Each attribute is set separately and IllegalArgumentException is ignored, so
            // factories that do not support a property still produce a transformer.
            try { transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", ""); } catch (IllegalArgumentException e) {}
            try { transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", ""); } catch (IllegalArgumentException e) {}
            try { transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", ""); } catch (IllegalArgumentException e) {}
            try { transformerFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); } catch (Exception e) {}

            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    ignoreDeclaration ? "yes" : "no");

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Without this vendor-specific amount, INDENT alone may add line breaks but no spaces.
            transformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
            Writer out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch(Exception e) {
            // The full input XML is appended to the message, which helps locate the failing spot
            // in the generated text.
            throw new ZTBusinessException("格式化xml出错: " + e.getMessage() + "\n" + xmlString);
        }
    }

    /**
     * Reads a docx JSON file from a fixed local path, runs the docx-only conversion with an empty
     * rule, prints the result and overwrites a sibling XML file with it. It depends on that
     * machine's file layout.
     */
    @Test
    public void t() throws IOException {
        File file = new File("E:\\Workspace\\Git\\Ability\\ability-base\\ability-admin-plugin\\admin-pisces-platform\\src\\main\\java\\com\\quanovio\\piscesplatform\\util\\testDocx.json");
        String s = FileUtils.readFileToString(file, "UTF-8");
        String s1 = ruleToXmlUtil(s, "");
        System.out.println();
        System.out.println();
        System.out.println();
        System.out.println(s1);
        File writeFile = new File("E:\\Workspace\\Git\\Ability\\ability-base\\ability-admin-plugin\\admin-pisces-platform\\src\\main\\java\\com\\quanovio\\piscesplatform\\util\\testDocx.xml");
        FileOutputStream fos = new FileOutputStream(writeFile, false);
        fos.write(s1.getBytes());
        fos.close();
    }
}
