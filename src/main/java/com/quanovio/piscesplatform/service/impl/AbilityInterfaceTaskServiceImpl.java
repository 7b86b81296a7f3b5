package com.quanovio.piscesplatform.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskRspBo;
import com.quanovio.piscesplatform.model.bo.AbilityTaskStatusChangeBo;
import com.quanovio.piscesplatform.model.bo.EnumRspBo;
import com.quanovio.piscesplatform.model.bo.FieldMappingSuggestionBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformReqBo;
import com.quanovio.piscesplatform.model.bo.PreviewTransformRspBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityReqBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityRspBo;
import com.quanovio.piscesplatform.service.AbilityInterfaceTaskService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
* @description 子能力接口任务信息表(AbilityInterfaceTask)表服务实现类
*/
@Service
public class AbilityInterfaceTaskServiceImpl implements AbilityInterfaceTaskService {

    @Override
    public RspBO<InsertTaskReqBo> queryByTaskId(Long taskId) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<RspPage<List<AbilityInterfaceTaskRspBo>>> queryByCond(AbilityInterfaceTaskReqBo abilityInterfaceTaskReqBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<String> insert(InsertTaskReqBo abilityInterfaceTaskReqBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<String> update(InsertTaskReqBo abilityInterfaceTaskReqBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<String> deleteByTaskId(Long taskId) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<RspPage<List<QueryAbilityRspBo>>> queryAbilityList(QueryAbilityReqBo queryAbilityReqBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<String> changeTaskStatus(AbilityTaskStatusChangeBo abilityTaskStatusChangeBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<List<EnumRspBo>> getSimpleMethods() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<List<EnumRspBo>> getTags() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<List<EnumRspBo>> getAttributes() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<Map<String,List<EnumRspBo>>> getOperators() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<List<EnumRspBo>> getMethods() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<String> getMethodTemplate(String method) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public String getTagXmlByJson(JSONObject jsonObject) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public JSONArray getAdvancedJsonByJson(JSONObject jsonObject) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public JSONArray getAdvancedJsonByXml(String xml) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public String xmlToTask() {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<PreviewTransformRspBo> previewTransform(PreviewTransformReqBo previewTransformReqBo) {
        throw new ZTBusinessException("功能未实现");
    }

    @Override
    public RspBO<List<FieldMappingSuggestionBo>> suggestFieldMapping(JSONObject publicMethodSchema) {
        throw new ZTBusinessException("功能未实现");
    }
}
