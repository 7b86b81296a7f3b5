/*
 * Turns a task version's request and response field definitions, each a JSON string, into an .xlsx
 * download written to the HTTP response. exportDocxToExcel parses both strings, and buildSheets
 * makes one sheet per top-level key. buildRows and getFieldRow emit one six-column row per field,
 * and docxTypeToExcelType names each field's type. Nested objects found while typing fields are
 * queued in the per-thread childObj map, and buildRows drains them into titled sections after the
 * top-level rows.
 */
package com.quanovio.piscesplatform.config;

import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionReqBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.portalcommon.model.bo.ExportBO;
import com.quanovio.portalcommon.util.StrUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;

public class ExportDocxToExcel {
    /**
     * Holds nested object definitions found while rows are built, keyed by upper-cased field name;
     * buildRows empties it. Each thread has its own map, so concurrent exports do not share it.
     */
    public static final ThreadLocal<Map<String, JSONObject>> childObj = ThreadLocal.withInitial(HashMap::new);

    /**
     * 导出任务的请求/响应文档定义到Excel
     *
     * @param insertTaskReqBo 包含任务信息的请求对象
     * @param response        HTTP响应对象，用于写入导出的文件
     * @throws IOException 如果写入响应输出流时发生错误
     */
    public static void exportDocxToExcel(InsertTaskReqBo insertTaskReqBo, HttpServletResponse response) throws IOException {
        // taskVersionInfo must be non-null, since its version and its two definition strings drive
        // both the file name and the contents.
        AbilityInterfaceTaskVersionReqBo taskVersionInfo = insertTaskReqBo.getTaskVersionInfo();
        // 设置导出文件的名称，如果任务名称为空，则使用默认名称
        String taskName = StringUtils.isNotBlank(insertTaskReqBo.getTaskName()) ? insertTaskReqBo.getTaskName() : "默认任务";
        // 设置导出文件的版本，如果版本为空，则默认为v1
        String taskVersion = StringUtils.isNotBlank(taskVersionInfo.getVersion()) ? taskVersionInfo.getVersion() : "v1";
        // 格式化日期，用于文件命名；响应头只能带ASCII，中文名按UTF-8做URL编码
        String fileName = URLEncoder.encode(taskName + "-" + taskVersion + "-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()), StandardCharsets.UTF_8);
        ServletOutputStream out = response.getOutputStream();
        // 设置响应内容，以及响应的文件名
        response.setContentType("multipart/form-data");
        response.setCharacterEncoding("utf-8");
        // The name travels in a custom File-name header with ".xlsx" appended; no
        // Content-Disposition header is set here.
        response.setHeader("File-name", fileName + ".xlsx");
        response.setHeader("File-type", "Stream");
        List<ExportBO> exportBOList = new ArrayList<>();
        // 解析请求数据和返回数据的DOCX字符串为JSONObject
        JSONObject reqObj = docxStringToObj(taskVersionInfo.getReqDocxData());
        JSONObject rspObj = docxStringToObj(taskVersionInfo.getRspDocxData());
        // 构建请求和应答的Sheets
        buildSheets(reqObj, exportBOList, "-req");
        buildSheets(rspObj, exportBOList, "-rsp");
        ExcelWriter writer = new ExcelWriter(out, ExcelTypeEnum.XLSX, true);
        // 写入行数据到各自的Sheet
        for (ExportBO bo : exportBOList) {
            // Sheets are written in list order, each with its own header and rows.
            writer.write1(bo.getRows(), bo.getSheet());
        }
        // finish completes the workbook into out, and flush then pushes the buffered bytes to the
        // client.
        writer.finish();
        out.flush();
    }

    /**
     * 将Docx格式的数据类型转换为Excel格式的数据类型
     *
     * @param type        DOCX中的数据类型
     * @param targetField 目标字段名
     * @param fieldInfo   字段信息
     * @return 转换后的Excel数据类型
     */
    public static String docxTypeToExcelType(String type, String targetField, JSONObject fieldInfo) {
        // 根据不同的DOCX类型转换为相应的Excel类型
        if ("Object".equals(type)) {
            Object properties = fieldInfo.get("properties");
            // The double negative means that when properties is null or empty, the field is shown
            // as plain "Object" and nothing is queued.
            if (!Boolean.FALSE.equals(ObjectUtils.isEmpty(properties))) {
                return "Object";
            }
            // Otherwise the shown type is the upper-cased field name, and the properties are
            // queued under it for buildRows; e.g. field "address" gives type "ADDRESS". Two names
            // differing only in case share one key, so the later one replaces a still-queued
            // earlier one.
            type = targetField.toUpperCase();
            childObj.get().put(type, (JSONObject) properties);
        } else if ("Array".equals(type)) {
            // Arrays recurse on their items definition, so an object array "users" gives
            // "List<USERS>" and an array of String arrays gives "List<List<String>>". items and
            // its type must be present.
            JSONObject items = (JSONObject) fieldInfo.get("items");
            String itemType = items.get("type").toString();
            type = "List<" + docxTypeToExcelType(itemType, targetField, items) + ">";
        }
        // Any other type string is returned unchanged.
        return type;
    }

    /**
     * 获取字段行信息，并添加到给定的行列表中
     *
     * @param rows       包含Excel所有行的列表
     * @param properties 当前处理的字段属性
     */
    public static void getFieldRow(List<List<Object>> rows, JSONObject properties) {
        // Rows follow the header's column order: source field, target field, description, type,
        // required flag, default value. Missing entries become null cells.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // 创建一个列表以包含当前字段的所有信息
            List<Object> column = Lists.newArrayList();
            String targetField = entry.getKey();
            JSONObject fieldInfo = (JSONObject) entry.getValue();
            // 将字段信息添加到column列表中
            column.add(fieldInfo.get("originField"));
            column.add(targetField);
            column.add(fieldInfo.get("description"));
            // Typing a field can queue a nested object in childObj as a side effect; "type" must
            // be present, or toString throws.
            column.add(docxTypeToExcelType(fieldInfo.get("type").toString(), targetField, fieldInfo));
            column.add(fieldInfo.get("notNull"));
            column.add(fieldInfo.get("defaultValue"));
            // 将该字段行添加到rows列表中
            rows.add(column);
        }
    }

    /**
     * 构建Excel行数据
     *
     * @param jsonObject 包含DOCX信息的JSONObject
     * @return Excel行数据列表
     */
    public static List<List<Object>> buildRows(JSONObject jsonObject) {
        // 初始化用于存储Excel行数据的列表
        List<List<Object>> rows = Lists.newArrayList();
        // 获取Ability属性JSONObject
        Object properties = jsonObject.get("properties");
        // 验证Ability属性是否为非null
        if (properties != null) {
            // Top-level fields are written first; the objects they queue are handled after them.
            JSONObject abilityProperties = (JSONObject) properties;
            // 添加Ability属性行
            getFieldRow(rows, abilityProperties);
            // 检查子对象的映射是否非空
            if (Boolean.FALSE.equals(childObj.get().isEmpty())) {
                // 遍历子对象，处理过程中新增的嵌套子对象也会被依次处理
                while (Boolean.FALSE.equals(childObj.get().isEmpty())) {
                    // Takes whichever entry the HashMap iterates first, so sections appear in hash
                    // order, not field order. Entries queued by getFieldRow below are picked up by
                    // later passes, which covers deeper nesting.
                    Iterator<Map.Entry<String, JSONObject>> iterator = childObj.get().entrySet().iterator();
                    Map.Entry<String, JSONObject> childEntry = iterator.next();
                    String objectName = childEntry.getKey();
                    JSONObject childProperties = childEntry.getValue();
                    // 删除当前子对象，防止重复输出
                    iterator.remove();
                    // 子对象封装属性的行
                    List<Object> objNameRow = Lists.newArrayList();
                    // A one-cell row holding the upper-cased name heads each nested section and
                    // matches the type shown for the field that refers to it.
                    objNameRow.add(objectName);
                    rows.add(objNameRow);
                    // 添加子对象的属性行
                    getFieldRow(rows, childProperties);
                }
            }
        }
        // If properties is missing, the list is empty and the sheet gets only its header.
        return rows;
    }

    /**
     * 构建Excel表格数据
     *
     * @param jsonObject        JSON对象，包含定义文件的请求或响应字段信息
     * @param reqOrRspName      请求或响应的名称，用于Sheet分类
     */
    public static List<ExportBO> buildSheets(JSONObject jsonObject, List<ExportBO> exportBOList, String reqOrRspName) {
        // Sheet的顺序位置，接在已构建的Sheet之后
        int position = exportBOList.size() + 1;
        // The same six column titles serve every sheet, and the one list is shared by all
        // ExportBOs built here.
        List<String> columns = Stream.of("源单字段", "目标字段", "字段说明", "字段类型", "必传", "默认值").collect(Collectors.toList());
        // One sheet per top-level key, named key plus suffix; e.g. key "body" with "-req" gives
        // sheet "body-req". Each value must be a JSONObject of field definitions.
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String sheetName = entry.getKey() + reqOrRspName;
            // 构建ExportBO对象并设置相关属性
            ExportBO exportBO = ExportBO.builder().sheetName(sheetName).columns(columns).position(position).build();
            // position++ numbers the sheets after those already in exportBOList, matching the
            // position stored in the ExportBO.
            Sheet sheet = new Sheet(position++, 3);
            sheet.setSheetName(sheetName);
            sheet.setAutoWidth(Boolean.TRUE);
            // 构建表头数据
            List<List<String>> header = Lists.newArrayList();
            for (String column : columns) {
                List<String> strs = Lists.newArrayList();
                strs.add(StrUtil.unlineToCamel(column));
                header.add(strs);
            }
            // 设置表头数据
            sheet.setHead(header);
            exportBO.setSheet(sheet);
            // 构建行数据
            exportBO.setRows(buildRows((JSONObject) entry.getValue()));
            // 将构建好的ExportBO对象添加到列表中
            exportBOList.add(exportBO);
        }
        // Returns the same list it was given, now extended.
        return exportBOList;
    }

    /**
     * 将DOCX字符串转换为JSONObject
     *
     * @param docxString 待转换的DOCX字符串
     * @return 转换后的JSONObject
     */
    public static JSONObject docxStringToObj(String docxString) {
        // 检查字符串是否为null或空，如果是则返回一个空的 JSON 对象
        if (docxString == null || docxString.length() == 0) {
            // An empty JSONObject makes buildSheets add no sheets for that side.
            return new JSONObject();
        }
        // 使用 FastJSON 库将 JSON 字符串解析为 JSONObject
        return JSON.parseObject(docxString);
    }
}
