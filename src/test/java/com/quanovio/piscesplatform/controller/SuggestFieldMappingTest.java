/*
 * Exercises `/interfaceTask/suggestFieldMapping`, which pairs fields of an outward method's
 * parameter structure (`properties`) with fields of an internal interface docx. Each suggestion
 * carries a source and target path, a match type, a score and whether it is already applied.
 * Suggestions are ordered by score, highest first. Each target field keeps only its strongest
 * match, and targets with no match get no row.
 */
package com.quanovio.piscesplatform.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.ApiTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

class SuggestFieldMappingTest extends ApiTestSupport {

    /**
     * `properties` is inserted as a raw JSON object. `docx` may be either a JSON string or a raw
     * object: the first test sends a string and the second sends an object.
     */
    private JSONArray suggest(String properties, String docx) throws Exception {
        return post("/interfaceTask/suggestFieldMapping", "{\"properties\":" + properties + ",\"docx\":" + docx + "}").getJSONArray("data");
    }

    /**
     * Reduces each suggestion to `source>target:matchType:applied` so that the whole list can be
     * compared at once.
     */
    private static List<String> rows(JSONArray suggestions) {
        return suggestions.stream().map(o -> {
            JSONObject row = (JSONObject) o;
            return row.getString("sourceField") + ">" + row.getString("targetField") + ":" + row.getString("matchType") + ":" + row.getBoolean("applied");
        }).toList();
    }

    @Test
    void suggestsTheBestPublicParameterForEachInternalFieldHighestFirst() throws Exception {
        // Source paths are flattened with dots, and array items are marked `[]`. For example,
        // `orders` → `orderNo` becomes `orders[].orderNo`.
        String properties = "{\"user_name\":{\"type\":\"String\"},\"contact\":{\"type\":\"Object\",\"properties\":{\"mobilePhone\":{\"type\":\"String\"}}},"
                + "\"orders\":{\"type\":\"Array\",\"items\":{\"type\":\"Object\",\"properties\":{\"orderNo\":{\"type\":\"String\"}}}}}";
        String docx = "\"{\\\"queryUser\\\":{\\\"type\\\":\\\"Object\\\",\\\"properties\\\":{\\\"phone\\\":{\\\"type\\\":\\\"String\\\"},"
                + "\\\"userName\\\":{\\\"type\\\":\\\"String\\\",\\\"originField\\\":\\\"user_name\\\"},\\\"other\\\":{\\\"type\\\":\\\"String\\\"},"
                + "\\\"list\\\":{\\\"type\\\":\\\"Array\\\",\\\"items\\\":{\\\"properties\\\":{\\\"orderNo\\\":{\\\"type\\\":\\\"String\\\"}}}}}}}\"";

        // The target `list.orderNo` has no `[]`. `userName` is marked applied because the docx
        // already maps it from `user_name`. `phone` is only contained in `mobilePhone`, so it
        // ranks last, and `other` matches nothing and has no row.
        assertEquals(List.of("orders[].orderNo>queryUser.list.orderNo:EXACT:false", "user_name>queryUser.userName:SIMILAR:true",
                "contact.mobilePhone>queryUser.phone:CONTAINS:false"), rows(suggest(properties, docx)));
        assertEquals("缺少对外方法参数结构properties或内部接口文档docx，请检查！",
                post("/interfaceTask/suggestFieldMapping", "{\"properties\":" + properties + "}").getString("message"));
    }

    @Test
    void theStrongestMatchWinsAndCaseOrSeparatorsAloneMakeASimilarName() throws Exception {
        String docx = "{\"a\":{\"type\":\"Object\",\"properties\":{\"acctNo\":{\"type\":\"String\"},\"ACCT-ID\":{\"type\":\"String\"}}}}";
        // `acctNoList` contains `acctNo`, but `acctNo` matches the same target exactly and wins.
        // `acct_id` and `ACCT-ID` differ only in case and separator, which makes them SIMILAR.
        JSONArray rows = suggest("{\"acctNoList\":{\"type\":\"String\"},\"acctNo\":{\"type\":\"String\"},\"acct_id\":{\"type\":\"String\"}}", docx);
        assertEquals(List.of("acctNo>a.acctNo:EXACT:false", "acct_id>a.ACCT-ID:SIMILAR:false"), rows(rows));
        // EXACT scores 100 and SIMILAR scores 80.
        assertEquals(List.of(100, 80), rows.stream().map(o -> ((JSONObject) o).getInteger("score")).toList());
    }
}
