/*
 * Gives subclasses a full Spring context with MockMvc and JdbcTemplate, a step before each test
 * that deletes every row from five tables, a JSON post helper that returns the parsed reply, and
 * insert helpers that return the new rows' ids.
 */
package com.quanovio.piscesplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Calls the endpoints through the whole application against the MariaDB database of
 * application.yml; every test starts from empty tables.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    /**
     * Both registry tables are emptied too, since tests insert abilities and status rows directly.
     */
    private static final String[] TABLES = {"ability_interface_task", "ability_interface_task_version",
            "ability_interface_task_version_bind", "ability_info", "ability_trans_info"};

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Prefix joined to every path in post.
     */
    @Value("${ability.context}")
    protected String context;

    @BeforeEach
    void emptyTables() {
        for (String table : TABLES) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
    }

    protected JSONObject post(String path, Object body) throws Exception {
        // Strings are sent as they are, so tests can pass raw JSON such as {"taskId":-1}; other
        // bodies are serialized.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        String rsp = mockMvc.perform(MockMvcRequestBuilders.post(context + path)
                        .contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The reply is read as UTF-8 so Chinese messages compare correctly, and OrderedField keeps
        // its key order.
        return JSON.parseObject(rsp, Feature.OrderedField);
    }

    /** Registers an ability in the platform's registry and returns its id. */
    protected long ability(String abilityName, String abilityEname) {
        jdbcTemplate.update("INSERT INTO ability_info (ability_name, ability_ename, ability_version) VALUES (?, ?, 'v1')",
                abilityName, abilityEname);
        // The id is looked up by English name, so each test must register distinct English names.
        return jdbcTemplate.queryForObject("SELECT ability_id FROM ability_info WHERE ability_ename = ?", Long.class, abilityEname);
    }

    protected long task(String taskName, long abilityId) {
        jdbcTemplate.update("INSERT INTO ability_interface_task (task_name, ability_id) VALUES (?, ?)", taskName, abilityId);
        // The task with the largest id is taken as the one just inserted.
        return jdbcTemplate.queryForObject("SELECT MAX(task_id) FROM ability_interface_task", Long.class);
    }

    protected long versionId(long taskId, String version) {
        // queryForObject expects exactly one matching version row.
        return jdbcTemplate.queryForObject("SELECT task_version_id FROM ability_interface_task_version WHERE task_id = ? AND version = ?",
                Long.class, taskId, version);
    }
}
