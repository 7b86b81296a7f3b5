/*
 * Exposes task-management endpoints as POST handlers under the configurable
 * ${ability.context}/interfaceTask path, and each handler hands its request to
 * AbilityInterfaceTaskService. A few handlers check required input first and throw
 * ZTBusinessException, which stops the call before the service is reached; the rest forward values
 * unchecked, including null ids. Most return the service's RspBO as is, while
 * getAdvancedJsonByJson and xmlToTask wrap a plain service result with RspBO.success.
 */
package com.quanovio.piscesplatform.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityTaskStatusChangeBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformRspBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityReqBo;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.model.bo.RspBO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/interfaceTask")
public class AbilityInterfaceTaskController {

    @Autowired
    private AbilityInterfaceTaskService abilityInterfaceTaskService;


    @PostMapping("/queryByTaskId")
    @BusiResponseBody
    public RspBO queryByTaskId(@RequestBody JSONObject jsonObject) {
        // taskId is read as a Long from the raw JSON body, so a missing or null value is rejected
        // here.
        if (ObjectUtils.isEmpty(jsonObject.getLong("taskId"))) {
            throw new ZTBusinessException("没有指定任务id");
        }
        return abilityInterfaceTaskService.queryByTaskId(jsonObject.getLong("taskId"));
    }

    @PostMapping("/queryTaskList")
    @BusiResponseBody
    public RspBO queryTaskList(@RequestBody AbilityInterfaceTaskReqBo abilityInterfaceTaskReqBo) {
        // Filter criteria are forwarded without checks.
        return abilityInterfaceTaskService.queryByCond(abilityInterfaceTaskReqBo);
    }

    @PostMapping("/addTask")
    @BusiResponseBody
    public RspBO addTask(@RequestBody InsertTaskReqBo insertTaskReqBo) {
        // Checks run in order (task name, main ability, then version), and the first failure is
        // the one reported.
        if (Boolean.FALSE.equals(StringUtils.isNotBlank(insertTaskReqBo.getTaskName()))) {
            throw new ZTBusinessException("缺少任务名称，请检查！");
        }
        if (insertTaskReqBo.getAbilityId() == null) {
            throw new ZTBusinessException("缺少主能力，请检查！");
        }
        // taskVersionInfo is dereferenced directly, so the body must include it.
        if (Boolean.FALSE.equals(StringUtils.isNotBlank(insertTaskReqBo.getTaskVersionInfo().getVersion()))) {
            throw new ZTBusinessException("缺少版本信息，请检查！");
        }

        return abilityInterfaceTaskService.insert(insertTaskReqBo);
    }

    @PostMapping("/update")
    @BusiResponseBody
    public RspBO update(@RequestBody InsertTaskReqBo insertTaskReqBo) {
        // Unlike addTask, only the version is checked here; name and ability id may be absent.
        if (Boolean.FALSE.equals(StringUtils.isNotBlank(insertTaskReqBo.getTaskVersionInfo().getVersion()))) {
            throw new ZTBusinessException("缺少版本信息，请检查！");
        }
        return abilityInterfaceTaskService.update(insertTaskReqBo);
    }

    @PostMapping("/deleteByTaskId")
    @BusiResponseBody
    public RspBO deleteByTaskId(@RequestBody JSONObject jsonObject) {
        // No check here: an absent taskId reaches the service as null.
        return abilityInterfaceTaskService.deleteByTaskId(jsonObject.getLong("taskId"));
    }

    @PostMapping("/queryAbilityList")
    @BusiResponseBody
    public RspBO queryAbilityList(@RequestBody QueryAbilityReqBo queryAbilityReqBo) {
        return abilityInterfaceTaskService.queryAbilityList(queryAbilityReqBo);
    }

    @PostMapping("/changeTaskStatus")
    @BusiResponseBody
    public RspBO changeTaskStatus(@RequestBody AbilityTaskStatusChangeBo abilityTaskStatusChangeBo) {
        return abilityInterfaceTaskService.changeTaskStatus(abilityTaskStatusChangeBo);
    }

    /**
     * The lookup endpoints below take no body and return the service's response unchanged.
     */
    @PostMapping("/getSimpleMethods")
    @BusiResponseBody
    public RspBO getSimpleMethods() {
        return abilityInterfaceTaskService.getSimpleMethods();
    }

    @PostMapping("/getTags")
    @BusiResponseBody
    public RspBO getTags() {
        return abilityInterfaceTaskService.getTags();
    }

    @PostMapping("/getAttributes")
    @BusiResponseBody
    public RspBO getAttribute() {
        return abilityInterfaceTaskService.getAttributes();
    }

    @PostMapping("/getOperators")
    @BusiResponseBody
    public RspBO getOperators() {
        return abilityInterfaceTaskService.getOperators();
    }

    @PostMapping("/getMethods")
    @BusiResponseBody
    public RspBO getMethods() {
        return abilityInterfaceTaskService.getMethods();
    }

    @PostMapping("/getMethodTemplate")
    @BusiResponseBody
    public RspBO getMethodTemplate(@RequestBody JSONObject jsonObject) {
        // Only the "method" key of the body is used, and it may be null.
        return abilityInterfaceTaskService.getMethodTemplate(jsonObject.getString("method"));
    }

    @PostMapping("/getAdvancedJsonByJson")
    @BusiResponseBody
    public RspBO getAdvancedJsonByJson(@RequestBody JSONObject jsonObject) {
        // The service returns a plain value here, so it is wrapped in a success response.
        return RspBO.success(abilityInterfaceTaskService.getAdvancedJsonByJson(jsonObject));
    }

    @PostMapping("/xmlToTask")
    @BusiResponseBody
    public RspBO xmlToTask() {
        // Takes no input; the service result is wrapped as a success response.
        return RspBO.success(abilityInterfaceTaskService.xmlToTask());
    }

    @PostMapping("/previewTransform")
    @BusiResponseBody
    public RspBO<PreviewTransformRspBo> previewTransform(@RequestBody PreviewTransformReqBo req) {
        // For a bean argument, ObjectUtils.isEmpty is true only when it is null, so this rejects a
        // null request but not one with empty fields.
        if (ObjectUtils.isEmpty(req)) {
            throw new ZTBusinessException("预览参数不能为空");
        }
        return abilityInterfaceTaskService.previewTransform(req);
    }

    @PostMapping("/suggestFieldMapping")
    @BusiResponseBody
    public RspBO suggestFieldMapping(@RequestBody JSONObject jsonObject) {
        // The raw JSON body is forwarded unchanged for the service to interpret.
        return abilityInterfaceTaskService.suggestFieldMapping(jsonObject);
    }
}
