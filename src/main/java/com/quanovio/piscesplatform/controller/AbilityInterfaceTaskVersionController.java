/*
 * Exposes task-version endpoints as POST handlers under ${ability.context}/interfaceTaskVersion,
 * and most of them forward to AbilityInterfaceTaskVersionService. exportDocx instead calls
 * ExportDocxToExcel directly and writes to the HTTP response. Only queryByTaskVersionId checks its
 * input; the other id-based handlers pass taskVersionId even when it is null.
 */
package com.quanovio.piscesplatform.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.config.ExportDocxToExcel;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionReqBo;
import com.quanovio.piscesplatform.model.bo.ImportDocxReqBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskVersionService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/interfaceTaskVersion")
public class AbilityInterfaceTaskVersionController {

    @Autowired
    private AbilityInterfaceTaskVersionService abilityInterfaceTaskVersionService;

    @PostMapping("/queryByTaskVersionId")
    @BusiResponseBody
    public RspBO queryByTaskVersionId(@RequestBody JSONObject jsonObject) {
        if (ObjectUtils.isEmpty(jsonObject.getLong("taskVersionId"))) {
            throw new ZTBusinessException("没有指定任务版本id");
        }
        return abilityInterfaceTaskVersionService.queryByTaskVersionId(jsonObject.getLong("taskVersionId"));
    }

    @PostMapping("/queryTaskVersionList")
    @BusiResponseBody
    public RspBO queryTaskVersionList(@RequestBody AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo) {
        // Query criteria go to the service without checks.
        return abilityInterfaceTaskVersionService.queryByCond(abilityInterfaceTaskVersionReqBo);
    }

    @PostMapping("/add")
    @BusiResponseBody
    public RspBO insert(@RequestBody AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo) {
        return abilityInterfaceTaskVersionService.insert(abilityInterfaceTaskVersionReqBo);
    }

    @PostMapping("/update")
    @BusiResponseBody
    public RspBO update(@RequestBody JSONObject jsonObject) {
        // Only taskVersionId is read from the body; no other field takes part in the update.
        return abilityInterfaceTaskVersionService.update(jsonObject.getLong("taskVersionId"));
    }

    @PostMapping("/deleteByTaskVersionId")
    @BusiResponseBody
    public RspBO deleteByTaskVersionId(@RequestBody JSONObject jsonObject) {
        return abilityInterfaceTaskVersionService.deleteByTaskVersionId(jsonObject.getLong("taskVersionId"));
    }

    @PostMapping("/importDocx")
    @BusiResponseBody
    public RspBO importDocx(@ModelAttribute ImportDocxReqBo importDocxReqBo) {
        return abilityInterfaceTaskVersionService.importDocx(importDocxReqBo);
    }

    @PostMapping("/exportDocx")
    @BusiResponseBody
    public void exportDocx(@RequestBody InsertTaskReqBo insertTaskReqBo, HttpServletResponse response) {
        try {
            ExportDocxToExcel.exportDocxToExcel(insertTaskReqBo, response);
        } catch (IOException e) {
            throw new ZTBusinessException("导出报错");
        }
    }

    @PostMapping("/getType")
    @BusiResponseBody
    public RspBO getType() {
        // Takes no input and returns the service response as is.
        return abilityInterfaceTaskVersionService.getType();
    }

}
