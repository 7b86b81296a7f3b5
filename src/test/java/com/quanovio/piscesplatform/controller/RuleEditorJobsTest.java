/*
 * Covers the rule-editor support endpoints and conversions: tag, attribute, operator and method
 * lists, method templates, converting docx field definitions and XML rules to the advanced JSON
 * form and back, and the bulk job that creates tasks from abilities' stored XML. The conversion
 * tests call `AbilityInterfaceTaskService` and the XML utilities directly. The `xmlToTask` test
 * relies on the ability and task helpers of the shared test base and on direct inserts into
 * `ability_trans_info`.
 */
package com.quanovio.piscesplatform.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.ApiTestSupport;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskService;
import com.quanovio.piscesplatform.util.AdvancedJsonToXmlUtil;
import com.quanovio.piscesplatform.util.RuleToXmlUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RuleEditorJobsTest extends ApiTestSupport {

    /**
     * A plain VALUATION followed by a FOR loop with a nested VALUATION. Entry 1 of its advanced
     * JSON is therefore the FOR. It is used both for the round trip and as stored ability XML.
     */
    private static final String LOOP_XML = "<INTERFACE><VALUATION returnPath=\"$.a\" type=\"String\" inPath=\"$.b\"/>"
            + "<FOR start=\"0\" operator=\"&lt;\" end=\"$.list.length()\" step=\"++\" variable=\"list\">"
            + "<VALUATION returnPath=\"$.c[*list*]\" type=\"Integer\" inPath=\"$.list[*list*]\"/></FOR></INTERFACE>";

    @Autowired
    private AbilityInterfaceTaskService abilityInterfaceTaskService;

    /**
     * Posts an empty body and collects the `value` of each element in the returned array as text.
     */
    private List<String> values(String path) throws Exception {
        return post(path, "{}").getJSONArray("data").stream().map(o -> ((Map<?, ?>) o).get("value").toString()).toList();
    }

    @Test
    void editorListsEveryTagAttributeAndEngineMethod() throws Exception {
        // The tag list is compared in full and in order. Attributes are only checked to include
        // the ones the rule XML uses.
        assertEquals(List.of("INTERFACE", "VALUATION", "VARIABLE", "IF", "FOR", "CLASS", "PARAM", "PRINT"), values("/interfaceTask/getTags"));
        assertTrue(values("/interfaceTask/getAttributes").containsAll(List.of("inPath", "returnPath", "method", "variable")));
        assertEquals(List.of("Ability.invoke(msgContext, svcName, version, reqData, inputProtocol)"), values("/interfaceTask/getSimpleMethods"));
    }

    @Test
    void getOperatorsGroupsComparisonsByValueKind() throws Exception {
        JSONObject data = post("/interfaceTask/getOperators", "{}").getJSONObject("data");
        // Operators come grouped by value kind. The number group has six entries and `!=` is
        // second in the string group.
        assertEquals(6, data.getJSONArray("number").size());
        assertEquals("!=", data.getJSONArray("string").getJSONObject(1).getString("value"));
    }

    @Test
    void getMethodsListsTheRegisteredAbilities() throws Exception {
        ability("查询用户", "queryUser");
        // Element 0 comes from the one ability created here: its name is the label and its svcName
        // is the value.
        JSONObject method = post("/interfaceTask/getMethods", "{}").getJSONArray("data").getJSONObject(0);
        assertEquals(List.of("查询用户", "queryUser"), List.of(method.getString("label"), method.getString("value")));
    }

    @Test
    void getMethodTemplateInvokesTheAbilityAndRejectsBlankOrUnknownNames() throws Exception {
        ability("查询用户", "queryUser");
        String xml = post("/interfaceTask/getMethodTemplate", "{\"method\":\"queryUser\"}").getString("data");
        // The template is a CLASS that calls the single engine method, with an empty `inPath`. The
        // svcName is passed as a literal PARAM.
        assertTrue(xml.startsWith("<CLASS inPath=\"\" method=\"Ability.invoke(msgContext, svcName, version, reqData, inputProtocol)\">"));
        assertTrue(xml.contains("<PARAM inPath=\"queryUser\" type=\"String\"/>"));
        // A method name of only whitespace counts as missing. An unknown name is echoed after the
        // error text.
        assertEquals("没有指定动作", post("/interfaceTask/getMethodTemplate", "{\"method\":\" \"}").getString("message"));
        assertEquals("不存在该动作：nope", post("/interfaceTask/getMethodTemplate", "{\"method\":\"nope\"}").getString("message"));
    }

    @Test
    void getAdvancedJsonByJsonGivesTheDocxXmlOfOneSide() throws Exception {
        String docx = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"id\":{\"type\":\"String\",\"originField\":\"userId\"},"
                + "\"address\":{\"type\":\"Object\",\"properties\":{\"city\":{\"type\":\"String\",\"originField\":\"addr.city\"}}}}}}";
        // `reqOrRsp` picks the side. For `rsp`, the source paths are rooted at `rspText`.
        JSONArray json = post("/interfaceTask/getAdvancedJsonByJson", new JSONObject().fluentPut("docx", docx).fluentPut("reqOrRsp", "rsp"))
                .getJSONArray("data");
        assertEquals(3, json.size());
        // Entry 1 is the nested `city`. Its `inPath` is the side root plus `originField`, and its
        // `returnPath` is `targetText` plus svcName plus the field path.
        assertEquals("$.system.variable.rspText.addr.city", json.getJSONObject(1).getString("inPath"));
        assertEquals("$.system.variable.targetText.queryUser.address.city", json.getJSONObject(1).getString("returnPath"));
        // Any side other than req or rsp is rejected, and the given value is echoed.
        assertEquals("REQ_OR_RSP标识符内容错误：x", post("/interfaceTask/getAdvancedJsonByJson",
                new JSONObject().fluentPut("docx", docx).fluentPut("reqOrRsp", "x")).getString("message"));
    }

    @Test
    void advancedJsonOfXmlTurnsBackIntoTheSameXml() {
        JSONArray json = abilityInterfaceTaskService.getAdvancedJsonByXml(LOOP_XML);
        // The `&lt;` escape from the attribute is decoded, so the operator is stored as a plain
        // `<`.
        assertEquals("<", json.getJSONObject(1).getString("operator"));
        // Converting back yields the formatted XML (indent 4) and not the raw string, so both
        // sides are compared through the same formatter.
        assertEquals(RuleToXmlUtil.formatXml(LOOP_XML, 4, false), AdvancedJsonToXmlUtil.advancedJsonToXml(json.toJSONString()));
        // A single entry is rendered as a self-closing tag with a space before `/>`.
        assertEquals("<VALUATION returnPath=\"$.a\" type=\"String\" inPath=\"$.b\" />", abilityInterfaceTaskService.getTagXmlByJson(json.getJSONObject(0)));
    }

    @Test
    void xmlToTaskMakesOneTaskPerAbilityWithXmlAndNoTaskOnce() throws Exception {
        // `withXml` has stored XML and no task, and `withTask` has XML but already owns a task.
        // `openAccount` has no trans info at all, so only `withXml` qualifies.
        long withXml = ability("查询用户", "queryUser");
        long withTask = ability("查询账户", "queryAccount");
        ability("开户", "openAccount");
        task("已有任务", withTask);
        jdbcTemplate.update("INSERT INTO ability_trans_info (ability_id, req_xml, rsp_xml) VALUES (?, ?, NULL), (?, ?, ?)",
                withXml, LOOP_XML, withTask, LOOP_XML, LOOP_XML);

        assertEquals("共生成1个任务！", post("/interfaceTask/xmlToTask", "{}").getString("data"));
        // The second run finds that `withXml` now has a task and creates nothing, so running the
        // job again adds no duplicates.
        assertEquals("共生成0个任务！", post("/interfaceTask/xmlToTask", "{}").getString("data"));
        // `queryForMap` needs exactly one joined row, so the only version row is the one the job
        // created.
        Map<String, Object> version = jdbcTemplate.queryForMap("SELECT t.task_name, v.* FROM ability_interface_task t "
                + "JOIN ability_interface_task_version v ON v.task_id = t.task_id");
        // The generated version is v1 and enabled, and it keeps the stored request XML verbatim as
        // `req_xml_logic`.
        assertEquals(List.of("查询用户", "v1", 1, LOOP_XML), List.of(version.get("task_name"), version.get("version"),
                version.get("status"), version.get("req_xml_logic")));
        // `req_trans_rule` holds the advanced JSON of that XML, with the FOR loop at entry 1.
        assertEquals("FOR", JSONArray.parseArray(version.get("req_trans_rule").toString()).getJSONObject(1).getString("tag"));
        assertEquals(List.of(withXml), jdbcTemplate.queryForList("SELECT ability_id FROM ability_interface_task_version_bind", Long.class));
    }
}
