/*
 * Drives `/interfaceTask/previewTransform`, which runs request and response mapping rules over
 * sample JSON and returns the transformed results, generated rule XML or JSON, and counters. Rules
 * come either from docx field definitions or from XML given directly (`frontXmlLogic` for the
 * request, `backXmlLogic` for the response). `previewType` limits the run to one side. The tests
 * cover chaining one ability's output into the next, loops and literals, defaults with special
 * characters, and per-side error messages.
 */
package com.quanovio.piscesplatform.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.ApiTestSupport;

import org.junit.jupiter.api.Test;

class PreviewTransformTest extends ApiTestSupport {

    /**
     * Posts the body and returns only the `data` part of the response.
     */
    private JSONObject preview(JSONObject body) throws Exception {
        return post("/interfaceTask/previewTransform", body).getJSONObject("data");
    }

    @Test
    void previewRunsEachSideAndChainsTheFirstAbilitysAnswerIntoTheSecond() throws Exception {
        // `##queryUser.svcName` yields the literal svcName `queryUser`, and `&&queryUser.id` takes
        // `id` from queryUser's already transformed output. That output is `u9`, copied from
        // `userId`.
        String reqDocx = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"id\":{\"type\":\"String\",\"originField\":\"userId\",\"notNull\":true}}},"
                + "\"queryAccount\":{\"type\":\"Object\",\"properties\":{\"user\":{\"type\":\"String\",\"originField\":\"##queryUser.svcName\"},"
                + "\"uid\":{\"type\":\"String\",\"originField\":\"&&queryUser.id\"}}}}";
        String rspDocx = "{\"queryAccount\":{\"type\":\"Object\",\"properties\":{\"retCode\":{\"type\":\"String\",\"originField\":\"code\",\"notNull\":true}}}}";
        JSONObject data = preview(new JSONObject().fluentPut("reqDocxData", reqDocx).fluentPut("reqJsonTemplate", "{\"userId\":\"u9\"}")
                .fluentPut("rspDocxData", rspDocx).fluentPut("rspJsonTemplate", "{\"code\":\"0000\"}")
                .fluentPut("headers", new JSONObject().fluentPut("X-Trace", "t1")).fluentPut("contentType", "application/json"));

        assertEquals(true, data.getBoolean("success"));
        // `reqResult` holds the output of the last ability, queryAccount, in which both chained
        // fields are filled.
        assertEquals("{\"user\":\"queryUser\",\"uid\":\"u9\"}", data.getString("reqResult"));
        assertEquals("{\"retCode\":\"0000\"}", data.getString("rspResult"));
        // `contentType` is added as a `Content-Type` header after the headers that were passed in.
        assertEquals("{\"X-Trace\":\"t1\",\"Content-Type\":\"application/json\"}", data.getString("reqHeaderResult"));
        assertEquals(1, data.getIntValue("methodCount"));
        assertEquals(7, data.getIntValue("mappingCount"));
        // Two fields are marked `notNull`: `id` on the request side and `retCode` on the response
        // side.
        assertEquals(2, data.getIntValue("requiredCount"));
        assertTrue(data.getString("reqPreviewXml").contains("<PARAM inPath=\"$.system.base\" type=\"Object\"/>"));
        assertTrue(data.getString("rspPreviewJson").startsWith("[{\"tag\":\"VALUATION\""));
    }

    @Test
    void givenXmlRunsWithLoopsLiteralsTypesAndDefaultsThatAbsentSourcesKeep() throws Exception {
        // The XML comment is ignored. An `inPath` without `$.` is a literal, so `ch` becomes
        // "APP". The second VALUATION reads a missing path and leaves that default in place.
        String xml = "<INTERFACE><!-- 默认值 --><VALUATION returnPath=\"$.system.variable.reqText.out.ch\" type=\"String\" inPath=\"APP\"/>"
                + "<VALUATION returnPath=\"$.system.variable.reqText.out.ch\" type=\"String\" inPath=\"$.system.variable.reqText.missing\"/>"
                + "<FOR start=\"0\" operator=\"&lt;\" end=\"$.system.variable.reqText.list.length()\" step=\"++\" variable=\"list\">"
                + "<VALUATION returnPath=\"$.system.variable.reqText.out.items[*list*].n\" type=\"Integer\" inPath=\"$.system.variable.reqText.list[*list*]\"/>"
                + "</FOR></INTERFACE>";
        JSONObject data = preview(new JSONObject().fluentPut("previewType", "req").fluentPut("frontXmlLogic", xml)
                .fluentPut("reqJsonTemplate", "{\"list\":[\"1\",\"2\"]}"));

        // The output is built on top of the source JSON, so the original `list` stays next to the
        // new `out`.
        assertEquals("{\"list\":[\"1\",\"2\"],\"out\":{\"ch\":\"APP\",\"items\":[{\"n\":1},{\"n\":2}]}}", data.getString("reqResult"));
        // One mapping is counted for each of the three VALUATION tags, including the one inside
        // the loop.
        assertEquals(3, data.getIntValue("mappingCount"));
    }

    @Test
    void defaultValuesKeepDollarSignsAmpersandsAndAngleBrackets() throws Exception {
        // The default values contain a `$`, an ampersand and angle brackets. They must come out
        // verbatim, neither read as a path nor left XML-escaped.
        String reqDocx = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"amount\":{\"type\":\"String\",\"defaultValue\":\"$5\"},"
                + "\"brand\":{\"type\":\"String\",\"defaultValue\":\"A&B <x>\"}}}}";
        JSONObject data = preview(new JSONObject().fluentPut("previewType", "req").fluentPut("reqDocxData", reqDocx).fluentPut("reqJsonTemplate", "{}"));
        assertEquals("{\"amount\":\"$5\",\"brand\":\"A&B <x>\"}", data.getString("reqResult"));
    }

    @Test
    void aFailingSideGivesItsMessageAndTheOtherStillRuns() throws Exception {
        // The request XML is cut off and the response XML uses a tag the preview does not run.
        // Each side reports its own error, and the failure of one side does not stop the other.
        JSONObject data = preview(new JSONObject().fluentPut("frontXmlLogic", "<INTERFACE><VALUATION")
                .fluentPut("backXmlLogic", "<INTERFACE><IF inPath=\"$.a\"/></INTERFACE>"));
        assertEquals(false, data.getBoolean("success"));
        assertTrue(data.getString("reqErrorMessage").startsWith("xml格式错误"));
        assertEquals("不支持的标签: IF", data.getString("rspErrorMessage"));
        assertTrue(data.getString("errorMessage").contains("响应预览失败：不支持的标签: IF"));

        // With `previewType` rsp, only the response side runs, so the broken request XML is never
        // parsed. An empty INTERFACE passes even non-JSON template text through unchanged.
        data = preview(new JSONObject().fluentPut("previewType", "rsp").fluentPut("frontXmlLogic", "<INTERFACE><VALUATION")
                .fluentPut("backXmlLogic", "<INTERFACE/>").fluentPut("rspJsonTemplate", "plain"));
        assertEquals(true, data.getBoolean("success"));
        assertEquals("plain", data.getString("rspResult"));
    }
}
