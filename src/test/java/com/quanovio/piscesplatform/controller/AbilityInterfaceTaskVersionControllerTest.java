/*
 * Exercises the task-version HTTP endpoints end to end: adding and querying versions, paging them
 * per task, switching the enabled version, deleting with ability bindings, listing types, and
 * reading and writing the Excel field-mapping workbooks. Each test builds its rows through the
 * endpoints or through `jdbcTemplate`, then checks the JSON envelope's `data` or `message`. Import
 * and export share one sheet layout: sheets named `<svcName>-req` or `<svcName>-rsp`, a header
 * row, then one row per field. A nested object is written as a merged title row naming its type,
 * followed by its own fields.
 */
package com.quanovio.piscesplatform.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.ApiTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class AbilityInterfaceTaskVersionControllerTest extends ApiTestSupport {

    /**
     * Header row for the workbook sheets. Data rows follow the same column order, as the import
     * test uses it: source field, target field, description, type, required flag and default
     * value.
     */
    private static final String[] HEAD = {"源单字段", "目标字段", "字段说明", "字段类型", "必传", "默认值"};

    /**
     * Builds the request body for `/interfaceTaskVersion/add`. The version text is what
     * `versionId(taskId, version)` later uses to find the generated id.
     */
    private JSONObject version(long taskId, String version, int status) {
        return new JSONObject().fluentPut("taskId", taskId).fluentPut("version", version).fluentPut("status", status);
    }

    @Test
    void addedVersionIsQueriedWithItsTaskAndBoundAbilities() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        long taskId = task("任务一", abilityId);
        // A successful add answers with `data` 1.
        assertEquals(1, post("/interfaceTaskVersion/add", version(taskId, "v1", 1).fluentPut("reqDocxData", "{}")).getIntValue("data"));
        long versionId = versionId(taskId, "v1");
        // The binding row is inserted directly as (version id, ability id), so the query must read
        // the bindings table to build `abilityIdList`.
        jdbcTemplate.update("INSERT INTO ability_interface_task_version_bind VALUES (?, ?)", versionId, abilityId);

        JSONObject data = post("/interfaceTaskVersion/queryByTaskVersionId", "{\"taskVersionId\":" + versionId + "}").getJSONObject("data");
        assertEquals("任务一", data.getString("taskName"));
        assertEquals("{}", data.getJSONObject("taskVersionInfo").getString("reqDocxData"));
        assertEquals(List.of(abilityId), data.getJSONObject("taskVersionInfo").getJSONArray("abilityIdList").toJavaList(Long.class));
    }

    @Test
    void queryByTaskVersionIdRejectsMissingAndUnknownIds() throws Exception {
        assertEquals("没有指定任务版本id", post("/interfaceTaskVersion/queryByTaskVersionId", "{}").getString("message"));
        assertEquals("输入的任务版本id没有数据！", post("/interfaceTaskVersion/queryByTaskVersionId", "{\"taskVersionId\":-1}").getString("message"));
    }

    @Test
    void versionListPagesTheVersionsOfOneTask() throws Exception {
        // Task 7 gets three versions and task 8 gets one. A total of 3 rather than 4 shows that
        // the list is filtered by `taskId`.
        for (String v : new String[]{"v1", "v2", "v3"}) {
            post("/interfaceTaskVersion/add", version(7, v, 0));
        }
        post("/interfaceTaskVersion/add", version(8, "v1", 0));

        // Page numbers start at 1: page 2 of size 2 over three rows holds only the third version.
        JSONObject page = post("/interfaceTaskVersion/queryTaskVersionList", "{\"taskId\":7,\"pageNo\":2,\"pageSize\":2}").getJSONObject("data");
        assertEquals(3, page.getLongValue("total"));
        assertEquals(1, page.getJSONArray("data").size());
        assertEquals(7, page.getJSONArray("data").getJSONObject(0).getLongValue("taskId"));
    }

    @Test
    void updateEnablesOneVersionAndDisablesTheTasksOthers() throws Exception {
        post("/interfaceTaskVersion/add", version(7, "v1", 1));
        post("/interfaceTaskVersion/add", version(7, "v2", 0));
        post("/interfaceTaskVersion/add", version(8, "v1", 1));

        // Only the version id is sent. The endpoint enables that version and sets every other
        // version of the same task to 0.
        post("/interfaceTaskVersion/update", "{\"taskVersionId\":" + versionId(7, "v2") + "}");
        // Rows come back in insertion order. Task 7's v1 drops to 0 and v2 becomes 1, while task
        // 8's v1 stays at 1, so the disabling stops at the task boundary.
        assertEquals(List.of("v1:0", "v2:1", "v1:1"), jdbcTemplate.queryForList(
                "SELECT CONCAT(version, ':', status) FROM ability_interface_task_version ORDER BY task_version_id", String.class));
    }

    @Test
    void deleteRemovesTheBindingsAndCountsThem() throws Exception {
        post("/interfaceTaskVersion/add", version(7, "v1", 1));
        long versionId = versionId(7, "v1");
        // Two bindings are added for one version, so the success message should report 2 removed
        // sub-abilities.
        jdbcTemplate.update("INSERT INTO ability_interface_task_version_bind VALUES (?, 1), (?, 2)", versionId, versionId);

        assertEquals("删除当前版本成功，共删除2个子能力！",
                post("/interfaceTaskVersion/deleteByTaskVersionId", "{\"taskVersionId\":" + versionId + "}").getString("data"));
        // The sum of both counts is 0 only if the version row and all of its bindings are gone.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ability_interface_task_version", Integer.class)
                + jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ability_interface_task_version_bind", Integer.class));
    }

    @Test
    void getTypeListsDocxAndAdvancedTypes() throws Exception {
        JSONObject data = post("/interfaceTaskVersion/getType", "{}").getJSONObject("data");
        // The lists are checked by position, so reordering either type list breaks these
        // assertions.
        assertEquals("OBJECT", data.getJSONArray("docxTypeList").getJSONObject(7).getString("label"));
        assertEquals("JSONObject", data.getJSONArray("advancedTypeList").getJSONObject(6).getString("value"));
    }

    @Test
    void importDocxReadsFieldsNestedBlocksAndAbilityIds() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        Workbook workbook = new XSSFWorkbook();
        // The sheet name, split at `-`, gives the ability's svcName and the side. `queryUser`
        // resolves to the ability created above.
        Sheet sheet = workbook.createSheet("queryUser-req");
        // Rows from index 0: header, `userId` mapped to `id` and marked required, `address` with a
        // blank source and type ADDRESS, `tags[]` typed `List<String>`, a title row ADDRESS, then
        // `addr.city` with a default value, which lands inside the ADDRESS block.
        rows(sheet, HEAD, new String[]{"userId", "id", "用户ID", "String", "是"}, new String[]{"", "address", "地址", "ADDRESS"},
                new String[]{"tags[]", "tags", "标签", "List<String>"}, new String[]{"ADDRESS"},
                new String[]{"addr.city", "city", "城市", "String", "", "北京"});
        // Merging all six cells of row 4 turns it into the title row that opens the ADDRESS block.
        sheet.addMergedRegion(new CellRangeAddress(4, 4, 0, 5));
        rows(workbook.createSheet("queryUser-rsp"), HEAD, new String[]{"code", "retCode", "返回码", "String"});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        workbook.write(file);

        JSONObject data = upload("docx.xlsx", file.toByteArray()).getJSONObject("data");
        JSONObject req = data.getJSONObject("req").getJSONObject("queryUser");
        assertEquals(abilityId, req.getLongValue("abilityId"));
        JSONObject fields = req.getJSONObject("properties");
        // Only `address`, `id` and `tags` sit at the top level, so `city` is nested under
        // `address` and not added beside it.
        assertEquals(Arrays.asList("address", "id", "tags"), fields.keySet().stream().sorted().toList());
        assertEquals(true, fields.getJSONObject("id").getBoolean("notNull"));
        assertEquals("北京", fields.getJSONObject("address").getJSONObject("properties").getJSONObject("city").getString("defaultValue"));
        // The element type inside `List<...>` becomes the `type` of `items`.
        assertEquals("String", fields.getJSONObject("tags").getJSONObject("items").getString("type"));
        assertEquals("code", data.getJSONObject("rsp").getJSONObject("queryUser").getJSONObject("properties")
                .getJSONObject("retCode").getString("originField"));

        // Any upload whose name is not an Excel workbook is rejected with the format-error
        // message.
        assertEquals("文件格式错误！", upload("docx.txt", new byte[]{1}).getString("message"));
    }

    /**
     * Appends each array as the next row. Rows are created contiguously from 0, so the physical
     * row count is always the next free index. Short arrays simply leave the trailing cells
     * uncreated.
     */
    private static void rows(Sheet sheet, String[]... rows) {
        for (String[] cells : rows) {
            Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
            for (int i = 0; i < cells.length; i++) {
                row.createCell(i).setCellValue(cells[i]);
            }
        }
    }

    /**
     * Sends the bytes as the multipart part `file` with no content type. The body is decoded as
     * UTF-8 so that Chinese messages compare correctly.
     */
    private JSONObject upload(String name, byte[] content) throws Exception {
        String rsp = mockMvc.perform(MockMvcRequestBuilders.multipart(context + "/interfaceTaskVersion/importDocx")
                .file(new MockMultipartFile("file", name, null, content))).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSONObject.parseObject(rsp);
    }

    @Test
    void exportDocxWritesOneSheetPerAbilityAndSide() throws Exception {
        String reqDocx = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"address\":{\"type\":\"Object\",\"properties\":"
                + "{\"city\":{\"type\":\"String\",\"originField\":\"addr.city\"}}}}},"
                + "\"queryAccount\":{\"type\":\"Object\",\"properties\":{\"no\":{\"type\":\"String\"}}}}";
        String rspDocx = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"retCode\":{\"type\":\"String\",\"originField\":\"code\"}}}}";
        JSONObject body = new JSONObject().fluentPut("taskName", "导出").fluentPut("taskVersionInfo",
                new JSONObject().fluentPut("version", "v2").fluentPut("reqDocxData", reqDocx).fluentPut("rspDocxData", rspDocx));

        byte[] content = mockMvc.perform(MockMvcRequestBuilders.post(context + "/interfaceTaskVersion/exportDocx")
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString())).andReturn().getResponse().getContentAsByteArray();
        Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(content));
        assertEquals(3, workbook.getNumberOfSheets());
        Sheet rsp = workbook.getSheet("queryUser-rsp");
        assertEquals("retCode", rsp.getRow(1).getCell(1).getStringCellValue());
        Sheet req = workbook.getSheet("queryUser-req");
        // In `queryUser-req`, row 1 is the `address` field with type ADDRESS, row 2 is the ADDRESS
        // title row, and row 3 is the nested `city` carrying its source path. This mirrors the
        // layout that the import reads.
        assertEquals("ADDRESS", req.getRow(1).getCell(3).getStringCellValue());
        assertEquals("ADDRESS", req.getRow(2).getCell(0).getStringCellValue());
        assertEquals("addr.city", req.getRow(3).getCell(0).getStringCellValue());
    }
}
