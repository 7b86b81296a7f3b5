/*
 * Drives the task endpoints through post and checks both the data or message in each reply and the
 * rows left in the tables. Each test registers its abilities first, and most build tasks through
 * addTask. They cover adding, versioning, querying, deleting, paging the registry and recording
 * status.
 */
package com.quanovio.piscesplatform.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.ApiTestSupport;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AbilityInterfaceTaskControllerTest extends ApiTestSupport {

    /**
     * The queryUser field id maps from originField userId, so the generated request xml should
     * read $.system.variable.reqText.userId; RSP_DOCX maps retCode from code in the same way.
     */
    private static final String REQ_DOCX = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"id\":{\"type\":\"String\",\"originField\":\"userId\"}}}}";

    private static final String RSP_DOCX = "{\"queryUser\":{\"type\":\"Object\",\"properties\":{\"retCode\":{\"type\":\"String\",\"originField\":\"code\"}}}}";

    /**
     * The varargs become abilityIdList; with no ids the list is empty and no bindings are stored.
     */
    private JSONObject taskBody(String taskName, Long abilityId, String version, Long... abilityIds) {
        return new JSONObject().fluentPut("taskName", taskName).fluentPut("abilityId", abilityId).fluentPut("taskVersionInfo",
                new JSONObject().fluentPut("version", version).fluentPut("reqDocxData", REQ_DOCX)
                        .fluentPut("rspDocxData", RSP_DOCX).fluentPut("abilityIdList", List.of(abilityIds)));
    }

    /**
     * Adds a v1 version bound to the task's own ability and finds the new id by its task name.
     */
    private long addTask(String taskName, long abilityId) throws Exception {
        assertEquals("新增任务成功！", post("/interfaceTask/addTask", taskBody(taskName, abilityId, "v1", abilityId)).getString("data"));
        return jdbcTemplate.queryForObject("SELECT task_id FROM ability_interface_task WHERE task_name = ?", Long.class, taskName);
    }

    /**
     * Reads the rows at data.data of the page reply and keeps their task names in the order
     * returned.
     */
    private List<String> taskNames(Object filter) throws Exception {
        return post("/interfaceTask/queryTaskList", filter).getJSONObject("data").getJSONArray("data").stream()
                .map(row -> ((Map<?, ?>) row).get("taskName").toString()).toList();
    }

    @Test
    void addTaskStoresTheTaskItsEnabledVersionWithXmlAndItsBindings() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        // 99 has no registry row yet still gets a binding row.
        assertEquals("新增任务成功！", post("/interfaceTask/addTask", taskBody("任务一", abilityId, "v1", abilityId, 99L)).getString("data"));

        Map<String, Object> version = jdbcTemplate.queryForMap("SELECT * FROM ability_interface_task_version");
        // The first version of a new task is stored enabled.
        assertEquals(1, version.get("status"));
        assertTrue(version.get("req_xml_logic").toString().contains("inPath=\"$.system.variable.reqText.userId\""));
        assertTrue(version.get("rsp_xml_logic").toString().contains("inPath=\"$.system.variable.rspText.code\""));
        assertEquals(Set.of(abilityId, 99L), Set.copyOf(jdbcTemplate.queryForList(
                "SELECT ability_id FROM ability_interface_task_version_bind", Long.class)));
    }

    @Test
    void addTaskRejectsBlankNameMissingAbilityOrVersionAndANameInUse() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        addTask("任务一", abilityId);
        // The first three messages answer a blank name, a null main ability and a blank version;
        // the last one comes from the name check in insert.
        assertEquals("缺少任务名称，请检查！", post("/interfaceTask/addTask", taskBody(" ", abilityId, "v1")).getString("message"));
        assertEquals("缺少主能力，请检查！", post("/interfaceTask/addTask", taskBody("任务二", null, "v1")).getString("message"));
        assertEquals("缺少版本信息，请检查！", post("/interfaceTask/addTask", taskBody("任务二", abilityId, "")).getString("message"));
        assertEquals("任务名称已存在，请检查！", post("/interfaceTask/addTask", taskBody("任务一", abilityId, "v2")).getString("message"));
    }

    @Test
    void updateWithCreateFlagAddsADisabledVersionOnceAndOtherwiseRewritesTheVersion() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        long taskId = addTask("任务一", abilityId);
        // createFlag 1 with version v2 and ability 5 saves a new version of the existing task.
        JSONObject newVersion = taskBody(null, null, "v2", 5L).fluentPut("taskId", taskId).fluentPut("createFlag", 1);
        assertEquals("新增任务版本成功！", post("/interfaceTask/update", newVersion).getString("data"));
        // Sending the same body again fails, because v2 now exists for this task.
        assertEquals("该任务已存在版本v2，请检查！", post("/interfaceTask/update", newVersion).getString("message"));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT status FROM ability_interface_task_version WHERE version = 'v2'", Integer.class));

        long versionId = versionId(taskId, "v1");
        // Without createFlag the call edits the task and the v1 row picked by taskVersionId, and
        // changing userId to uid must show in the regenerated xml.
        JSONObject edit = taskBody("任务改名", null, "v1", 7L).fluentPut("taskId", taskId);
        edit.getJSONObject("taskVersionInfo").fluentPut("taskVersionId", versionId)
                .fluentPut("reqDocxData", REQ_DOCX.replace("userId", "uid"));
        assertEquals("修改任务成功！", post("/interfaceTask/update", edit).getString("data"));
        assertEquals("任务改名", jdbcTemplate.queryForObject("SELECT task_name FROM ability_interface_task", String.class));
        assertTrue(jdbcTemplate.queryForObject("SELECT req_xml_logic FROM ability_interface_task_version WHERE task_version_id = ?",
                String.class, versionId).contains("reqText.uid\""));
        // Only 7 remains, so the earlier binding was replaced, not kept.
        assertEquals(List.of(7L), jdbcTemplate.queryForList(
                "SELECT ability_id FROM ability_interface_task_version_bind WHERE task_version_id = ?", Long.class, versionId));
    }

    @Test
    void queryByTaskIdGivesTheEnabledVersionElseTheNewest() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        long taskId = addTask("任务一", abilityId);
        // Adds v2 as a disabled version with no abilities.
        post("/interfaceTask/update", taskBody(null, null, "v2").fluentPut("taskId", taskId).fluentPut("createFlag", 1));

        JSONObject data = post("/interfaceTask/queryByTaskId", "{\"taskId\":" + taskId + "}").getJSONObject("data");
        assertEquals("任务一", data.getString("taskName"));
        assertEquals("v1", data.getJSONObject("taskVersionInfo").getString("version"));
        assertEquals(List.of(abilityId), data.getJSONObject("taskVersionInfo").getJSONArray("abilityIdList").toJavaList(Long.class));

        // With every version disabled, the lookup falls back and v2 is expected.
        jdbcTemplate.update("UPDATE ability_interface_task_version SET status = 0");
        data = post("/interfaceTask/queryByTaskId", "{\"taskId\":" + taskId + "}").getJSONObject("data");
        assertEquals("v2", data.getJSONObject("taskVersionInfo").getString("version"));
        // An unknown id reaches the no-data error from queryTask.
        assertEquals("输入的任务id没有数据！", post("/interfaceTask/queryByTaskId", "{\"taskId\":-1}").getString("message"));
    }

    @Test
    void queryTaskListFiltersPagesAndShowsTheAbilityAndItsStatus() throws Exception {
        long userId = ability("查询用户", "queryUser");
        long accountId = ability("查询账户", "queryAccount");
        addTask("用户任务", userId);
        addTask("账户任务", accountId);
        addTask("账户任务二", accountId);
        // A status row exists for the user ability only, so the transStatus filter returns only
        // its task.
        post("/interfaceTask/changeTaskStatus", new JSONObject().fluentPut("abilityId", userId).fluentPut("rspTransStatus", 1));

        assertEquals(List.of("账户任务二", "账户任务"), taskNames("{\"taskName\":\"账户\"}"));
        assertEquals(List.of("账户任务二", "账户任务"), taskNames("{\"abilityEname\":\"Account\"}"));
        assertEquals(List.of("用户任务"), taskNames("{\"transStatus\":1}"));
        // 3 tasks with pageSize 2 leave one row on page 2, total 3, and that row is the queryUser
        // task.
        JSONObject page = post("/interfaceTask/queryTaskList", "{\"pageNo\":2,\"pageSize\":2}").getJSONObject("data");
        assertEquals(3, page.getLongValue("total"));
        JSONObject row = page.getJSONArray("data").getJSONObject(0);
        assertEquals("queryUser", row.getString("abilityEname"));
        assertEquals("查询用户", row.getString("abilityName"));
        assertEquals(1, row.getIntValue("rspTransStatus"));
        assertEquals("v1", row.getString("version"));
    }

    @Test
    void deleteByTaskIdRemovesTheTaskItsVersionsAndBindings() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        long taskId = addTask("任务一", abilityId);
        long otherId = addTask("任务二", abilityId);

        // Only the deleted task's single version is counted.
        assertEquals("删除任务成功，共删除1个版本！", post("/interfaceTask/deleteByTaskId", "{\"taskId\":" + taskId + "}").getString("data"));
        assertEquals(List.of(otherId), jdbcTemplate.queryForList("SELECT task_id FROM ability_interface_task_version", Long.class));
        // The other task's binding row remains.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ability_interface_task_version_bind", Integer.class));
        // Deleting again affects no row and gives the no-data error.
        assertEquals("输入的任务id没有数据！", post("/interfaceTask/deleteByTaskId", "{\"taskId\":" + taskId + "}").getString("message"));
    }

    @Test
    void queryAbilityListPagesTheRegistryByEnglishName() throws Exception {
        ability("查询用户", "queryUser");
        ability("查询账户", "queryAccount");
        ability("开户", "openAccount");

        // Account matches queryAccount and openAccount, so total is 2 and page 2 of size 1 holds
        // 开户.
        JSONObject page = post("/interfaceTask/queryAbilityList", "{\"abilityEname\":\"Account\",\"pageNo\":2,\"pageSize\":1}").getJSONObject("data");
        assertEquals(2, page.getLongValue("total"));
        assertEquals("开户", page.getJSONArray("data").getJSONObject(0).getString("abilityName"));
    }

    @Test
    void changeTaskStatusRecordsTheTasksAbilityThenUpdatesOnlyTheFieldsSet() throws Exception {
        long abilityId = ability("查询用户", "queryUser");
        long taskId = addTask("任务一", abilityId);
        // The first call has no abilityId, so it is taken from the task and a trans row is
        // inserted.
        post("/interfaceTask/changeTaskStatus", new JSONObject().fluentPut("taskId", taskId).fluentPut("reqTransStatus", 1).fluentPut("reqXml", "<INTERFACE/>"));
        // The second call updates that row, and the asserts show the first call's req fields kept
        // while rsp_xml stays null.
        post("/interfaceTask/changeTaskStatus", new JSONObject().fluentPut("taskId", taskId).fluentPut("rspTransStatus", 0));

        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT * FROM ability_trans_info");
        assertEquals(abilityId, ((Number) row.get("ability_id")).longValue());
        assertEquals(List.of(1, 0, "<INTERFACE/>"), List.of(row.get("req_trans_status"), row.get("rsp_trans_status"), row.get("req_xml")));
        assertNull(row.get("rsp_xml"));
        // An unknown task id fails before any status row is written.
        assertEquals("输入的任务id没有数据！", post("/interfaceTask/changeTaskStatus", "{\"taskId\":-1}").getString("message"));
    }
}
