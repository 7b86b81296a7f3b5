/*
 * Serves the task-version endpoints over three injected mappers: the version table, the parent
 * task table, and the version-to-ability binding table. Reads assemble a version together with its
 * parent task and bound ability ids, or page through a task's versions. Writes insert a version,
 * enable one version after disabling its siblings, or delete a version after its bindings. A
 * spreadsheet upload is parsed sheet by sheet into nested JSON, and each ability entry is enriched
 * with an id looked up by its key. A last method lists the basic and advanced field types offered
 * for such documents.
 */
package com.quanovio.piscesplatform.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.enums.CellExtraTypeEnum;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.piscesplatform.config.ReadDocxListener;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskMapper;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskVersionBindMapper;
import com.quanovio.piscesplatform.mapper.AbilityInterfaceTaskVersionMapper;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionRspBo;
import com.quanovio.piscesplatform.model.bo.EnumRspBo;
import com.quanovio.piscesplatform.model.bo.ImportDocxReqBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskPo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionBindPo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionPo;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskVersionService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;
import org.springframework.web.multipart.MultipartFile;

/**
* @description 子能力接口任务版本主表(AbilityInterfaceTaskVersion)表服务实现类
*/
@Service
public class AbilityInterfaceTaskVersionServiceImpl implements AbilityInterfaceTaskVersionService {

    /**
     * Version rows: lookup by id, paging by task id, status updates, and the ability-name-to-id
     * lookup used during import.
     */
    @Resource
    private AbilityInterfaceTaskVersionMapper abilityInterfaceTaskVersionMapper;

    /**
     * Parent task rows, read only to fill the task-level part of a version's detail view.
     */
    @Resource
    private AbilityInterfaceTaskMapper abilityInterfaceTaskMapper;

    /**
     * Binding rows that link a task version to ability ids; they are read for detail views and
     * removed before a version is deleted.
     */
    @Resource
    private AbilityInterfaceTaskVersionBindMapper abilityInterfaceTaskVersionBindMapper;

    @Override
    public RspBO<InsertTaskReqBo> queryByTaskVersionId(Long taskVersionId) {
        // 查询任务版本信息
        AbilityInterfaceTaskVersionPo queryByTaskVersionInfo = abilityInterfaceTaskVersionMapper.queryByTaskVersionId(taskVersionId);
        // A missing version aborts with a business exception instead of returning an empty
        // success.
        if (ObjectUtils.isEmpty(queryByTaskVersionInfo)){
            throw new ZTBusinessException("输入的任务版本id没有数据！");
        }
        // 根据任务id查询任务信息
        AbilityInterfaceTaskPo abilityInterfaceTaskPo = new AbilityInterfaceTaskPo();
        // Only taskId is set, so the task query presumably filters by that single property.
        abilityInterfaceTaskPo.setTaskId(queryByTaskVersionInfo.getTaskId());
        AbilityInterfaceTaskPo taskPo = abilityInterfaceTaskMapper.queryByTaskInfo(abilityInterfaceTaskPo);
        // 填充任务信息
        InsertTaskReqBo taskRspBo = BeanMapper.map(taskPo, InsertTaskReqBo.class);
        // 填充任务版本信息
        taskRspBo.setTaskVersionInfo(BeanMapper.map(queryByTaskVersionInfo, AbilityInterfaceTaskVersionReqBo.class));
        // 填充子能力ID列表
        AbilityInterfaceTaskVersionBindPo taskVersionBindPo = new AbilityInterfaceTaskVersionBindPo();
        // Bindings are looked up by the version's own id as read from the database, not by the raw
        // argument.
        taskVersionBindPo.setTaskVersionId(queryByTaskVersionInfo.getTaskVersionId());
        List<AbilityInterfaceTaskVersionBindPo> taskVersionBindPoList = abilityInterfaceTaskVersionBindMapper.queryByCond(taskVersionBindPo);
        // Ability ids keep the order the binding query returns; a version with no bindings gets an
        // empty list.
        List<Long> abilityList = taskVersionBindPoList.stream().map(AbilityInterfaceTaskVersionBindPo::getAbilityId).collect(Collectors.toList());
        taskRspBo.getTaskVersionInfo().setAbilityIdList(abilityList);
        return RspBO.success(taskRspBo);
    }

    /**
     * Pages the versions of one task; only taskId, pageNo and pageSize from the request are used.
     */
    @Override
    public RspBO<RspPage<List<AbilityInterfaceTaskVersionRspBo>>> queryByCond(AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo) {
        // 设置分页参数
        Page page = PageMethod.startPage(
                abilityInterfaceTaskVersionReqBo.getPageNo(), abilityInterfaceTaskVersionReqBo.getPageSize()
        );
        // 执行查询
        List<AbilityInterfaceTaskVersionPo> abilityInterfaceTaskVersionPoList = abilityInterfaceTaskVersionMapper.queryByCond(abilityInterfaceTaskVersionReqBo.getTaskId());
        // startPage is called right before the mapper query because PageHelper applies only to the
        // next query on the thread; anything run in between would consume the paging.
        List<AbilityInterfaceTaskVersionRspBo> abilityInterfaceTaskVersionRspBoList = abilityInterfaceTaskVersionPoList.stream()
                        .map(rspBo->BeanMapper.map(rspBo,AbilityInterfaceTaskVersionRspBo.class)).collect(Collectors.toList());
        // Arguments go in the order pageSize, pageNo, rows, total, where page.getTotal() is the
        // count across all pages, not just this page.
        RspPage<List<AbilityInterfaceTaskVersionRspBo>> rspPage = new RspPage<>(
                abilityInterfaceTaskVersionReqBo.getPageSize(),
                abilityInterfaceTaskVersionReqBo.getPageNo(),
                abilityInterfaceTaskVersionRspBoList,
                page.getTotal());
        return RspBO.success(rspPage);
    }

    @Override
    @Transactional
    public RspBO<Integer> insert(AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo) {
        // 直接在任务版本表中添加一条新纪录
        AbilityInterfaceTaskVersionPo abilityInterfaceTaskVersionPo = BeanMapper.map(abilityInterfaceTaskVersionReqBo, AbilityInterfaceTaskVersionPo.class);
        // Returns the integer from the mapper insert, so callers get that result rather than a
        // generated version id.
        return RspBO.success(abilityInterfaceTaskVersionMapper.insert(abilityInterfaceTaskVersionPo));
    }

    @Override
    @Transactional
    public RspBO<String> update(Long taskVersionId) {
        // 查询任务版本信息
        AbilityInterfaceTaskVersionPo taskVersionPo = abilityInterfaceTaskVersionMapper.queryByTaskVersionId(taskVersionId);
        // Enabling an unknown id fails before any row is touched.
        if (ObjectUtils.isEmpty(taskVersionPo)) {
            throw new ZTBusinessException("输入的任务版本id没有数据！");
        }
        // 启用更新之前，将所有这个任务版本所属任务的任务版本都更新为不启用
        AbilityInterfaceTaskVersionPo updateTaskVersionPo = new AbilityInterfaceTaskVersionPo();
        updateTaskVersionPo.setTaskId(taskVersionPo.getTaskId());
        // Status 0 means disabled and 1 means enabled here. Every version of the same task is
        // disabled first, and the target is enabled afterwards; reversing the two steps would
        // leave the target disabled too, so no version of the task would be enabled.
        updateTaskVersionPo.setStatus(0);
        abilityInterfaceTaskVersionMapper.updateWithTaskId(updateTaskVersionPo);
        // 启用当前任务版本
        taskVersionPo.setStatus(1);
        // Writes the full fetched row back with only status changed. Inside the transaction this
        // leaves exactly this version enabled among those updateWithTaskId reached.
        abilityInterfaceTaskVersionMapper.update(taskVersionPo);

        return RspBO.success("更新版本状态成功！");
    }

    @Override
    @Transactional
    public RspBO<String> deleteByTaskVersionId(Long taskVersionId) {
        // 删除任务版本和子能力id的绑定关系
        int i = abilityInterfaceTaskVersionBindMapper.deleteByTaskVersionId(taskVersionId);
        // 删除任务版本信息
        abilityInterfaceTaskVersionMapper.deleteByTaskVersionId(taskVersionId);
        // The reported count is the number of binding rows removed, not version rows; for an
        // unknown id both deletes affect nothing and the call still reports success with 0.
        return RspBO.success("删除当前版本成功，共删除" + i + "个子能力！");
    }

    @Override
    public RspBO importDocx(ImportDocxReqBo importDocxReqBo) {
        // Requires the request to carry a non-empty file property before the file is touched.
        ValidBatchUtils.isNotEmpty(importDocxReqBo, new String[]{"file"});
        MultipartFile file = importDocxReqBo.getFile();
        String filename = file.getOriginalFilename();
        if (filename == null) {
            throw new ZTBusinessException("文件为空！");
        }
        // The check is on the original file name only, case-insensitive, so for example
        // "Rules.XLSX" passes while "rules.docx" is rejected.
        if (!(filename.toLowerCase().endsWith(".xls") || filename.toLowerCase().endsWith(".xlsx"))) {
            throw new ZTBusinessException("文件格式错误！");
        }

        try (InputStream inputStream = new BufferedInputStream(file.getInputStream())) {
            // 构建器构建监听器
            ReadDocxListener readDocxListener = new ReadDocxListener();

            // 设置读取行为
            ExcelReader excelReader = EasyExcel.read(inputStream, readDocxListener).extraRead(CellExtraTypeEnum.MERGE).build();
            // 初始化监听器
            readDocxListener.initResult();
            // 获取文件中所有sheet
            List<ReadSheet> readSheetList = excelReader.excelExecutor().sheetList();
            // Sheets are read one at a time, and after each one the listener is handed that
            // sheet's name. finish() runs even if a sheet fails, so the reader is released either
            // way.
            try {
                for (ReadSheet readSheet : readSheetList) {
                    excelReader.read(readSheet);
                    readDocxListener.putObjectWithName(readSheet.getSheetName());
                }
            } finally {
                // 关闭流
                excelReader.finish();
            }
            // 组合结果
            JSONObject resultObject = JSON.parseObject(JSON.toJSONString(readDocxListener.getDocxResult()));
            // 遍历子能力objectId,补充其子能力id信息
            for (Map.Entry<String, Object> objectEntry : resultObject.entrySet()) {
                // Each top-level value is turned into a JSONObject by a serialize-then-parse round
                // trip. Its entries are keyed by ability English name.
                JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(objectEntry.getValue()));
                for (Map.Entry<String, Object> abilityEntry : jsonObject.entrySet()) {
                    // The inner value is converted the same way so that an abilityId field can be
                    // added to it.
                    JSONObject abilityObject = JSON.parseObject(JSON.toJSONString(abilityEntry.getValue()));
                    // 通过子能力英文名称 获取子能力id
                    abilityObject.put("abilityId", abilityInterfaceTaskVersionMapper.getAbilityIdByAbilityEname(abilityEntry.getKey()));
                    // The enriched inner object replaces the original under the same key, and the
                    // rebuilt level replaces its parent entry below.
                    jsonObject.put(abilityEntry.getKey(), abilityObject);
                }
                // The returned JSON keeps the listener's two-level shape, with abilityId added to
                // every second-level object.
                resultObject.put(objectEntry.getKey(), jsonObject);
            }
            return RspBO.success(resultObject);
        }catch (Exception e){
            // Any failure, whether in reading, parsing or lookup, surfaces as one business
            // exception whose message is prefixed with the cause's message.
            throw new ZTBusinessException("文件操作失败！" + e.getMessage());
        }
    }

    /**
     * Returns a map with two lists: "docxTypeList" holds the basic types plus Object, and
     * "advancedTypeList" holds the advanced types.
     */
    @Override
    public RspBO getType(){
        List<EnumRspBo> docxTypeList = new ArrayList<>();
        // 基本类型
        for (String s : ReadDocxListener.TYPE_LIST) {
            EnumRspBo type = new EnumRspBo();
            // The label is the upper-cased form and the value the original, so an entry "int"
            // would yield label "INT", value "int".
            type.setLabel(s.toUpperCase());
            type.setValue(s);
            docxTypeList.add(type);
        }
        // 添加对象
        EnumRspBo object = new EnumRspBo();
        // Object is appended after every basic type, so it is always last in docxTypeList.
        object.setLabel("OBJECT");
        object.setValue("Object");
        docxTypeList.add(object);

        //高级类型
        List<EnumRspBo> advancedTypeList = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so advanced types appear in the enum's
        // declared order, each with its code as value.
        for (BaseObjects baseObject : EnumSet.allOf(BaseObjects.class)) {
            advancedTypeList.add(EnumRspBo.builder().value(baseObject.getCode()).label(baseObject.getLabel()).build());
        }
        Map<String,List<EnumRspBo>> resultMap = new HashMap<>();
        resultMap.put("docxTypeList",docxTypeList);
        resultMap.put("advancedTypeList",advancedTypeList);
        return RspBO.success(resultMap);
    }

}
