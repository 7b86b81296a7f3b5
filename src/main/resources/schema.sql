-- 任务
CREATE TABLE IF NOT EXISTS ability_interface_task (
    task_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_name VARCHAR(255) NOT NULL,
    ability_id BIGINT
);

-- 任务版本
CREATE TABLE IF NOT EXISTS ability_interface_task_version (
    task_version_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT,
    version VARCHAR(64),
    status INT DEFAULT 0,
    req_docx_data LONGTEXT,
    rsp_docx_data LONGTEXT,
    req_trans_rule LONGTEXT,
    rsp_trans_rule LONGTEXT,
    req_xml_logic LONGTEXT,
    rsp_xml_logic LONGTEXT,
    create_user_id BIGINT,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

-- 任务版本与子能力的绑定关系
CREATE TABLE IF NOT EXISTS ability_interface_task_version_bind (
    task_version_id BIGINT NOT NULL,
    ability_id BIGINT NOT NULL
);

-- 平台的能力注册表
CREATE TABLE IF NOT EXISTS ability_info (
    ability_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ability_name VARCHAR(255),
    ability_ename VARCHAR(255),
    ability_version VARCHAR(64),
    input_protocol VARCHAR(64),
    output_protocol VARCHAR(64)
);

-- 能力的转换信息：请求(前置)与响应(后置)的转换状态和xml逻辑
CREATE TABLE IF NOT EXISTS ability_trans_info (
    ability_id BIGINT PRIMARY KEY,
    task_id BIGINT,
    req_trans_status INT,
    rsp_trans_status INT,
    req_xml LONGTEXT,
    rsp_xml LONGTEXT
);
