package com.quanovio.piscesplatform.service;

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
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

import java.util.List;
import java.util.Map;

/**
* @description 子能力接口任务信息表(AbilityInterfaceTask)表服务接口
*/
public interface AbilityInterfaceTaskService {

    /**
    * 根据主键查询信息信息
    * @param taskId 主键id
    * @return 单条数据
    */
   RspBO<InsertTaskReqBo> queryByTaskId(Long taskId);

    /**
    * 分页查询方法
    * @param abilityInterfaceTaskReqBo 查询条件对象
    * @return 分页结果
    */
   RspBO<RspPage<List<AbilityInterfaceTaskRspBo>>> queryByCond(AbilityInterfaceTaskReqBo abilityInterfaceTaskReqBo);

    /**
    * 添加任务
    * @param abilityInterfaceTaskReqBo 子能力接口任务信息表(AbilityInterfaceTask)实体对象
    * @return 实例对象
    */
   RspBO<String> insert(InsertTaskReqBo abilityInterfaceTaskReqBo);

    /**
    * 修改任务信息
    * @param abilityInterfaceTaskReqBo 子能力接口任务信息表(AbilityInterfaceTask)实体对象
    * @return 实例对象
    */
   RspBO<String> update(InsertTaskReqBo abilityInterfaceTaskReqBo);

    /**
    * 作废任务
    * @param taskId 任务id
    * @return 是否成功
    */
   RspBO<String> deleteByTaskId(Long taskId);

    /**
    * 点击新增时，查询子能力列表
    * @param queryAbilityReqBo 查询条件对象
    * @return 实例对象
    */
   RspBO<RspPage<List<QueryAbilityRspBo>>> queryAbilityList(QueryAbilityReqBo queryAbilityReqBo);

    /**
    * 变更任务状态
    * @param abilityTaskStatusChangeBo 任务状态变更对象
    * @return 实例对象
    */
   RspBO<String> changeTaskStatus(AbilityTaskStatusChangeBo abilityTaskStatusChangeBo);



    /**
     * 动作：查询不需要进行转换的动作
     * @return 实例对象
     */
    RspBO<List<EnumRspBo>> getSimpleMethods();

    /**
     * 标签：查询标签列表
     * @return 实例对象
     */
    RspBO<List<EnumRspBo>> getTags();

    /**
     * 属性：获取需要检查的属性字段
     * @return 实例对象
     */
    RspBO<List<EnumRspBo>> getAttributes();

    /**
     * 条件：获取操作符列表
     * @return 实例对象
     */
    RspBO<Map<String,List<EnumRspBo>>> getOperators();

    /**
     * 获取行内现在对外的动作
     * @return 实例对象
     */
    RspBO<List<EnumRspBo>> getMethods();

    /**
     * 根据动作生成模版
     */
    RspBO<String> getMethodTemplate(String method);

    /**
     * 根据jsonobject获取相应的标签信息
     */
    String getTagXmlByJson(JSONObject jsonObject);
    /**
     * 将json解析诚advancedJson信息
     */
    JSONArray getAdvancedJsonByJson(JSONObject jsonObject);
    /**
     * 根据xml信息自动生成advancedJson信息
     */
    JSONArray getAdvancedJsonByXml(String xml);

    /**
     * Unlike most methods here, this takes no argument and returns a bare String rather than an
     * RspBO, so callers get the value directly with no success flag or message envelope around it.
     */
    String xmlToTask();

    /**
     * 预览转换结果
     * @param previewTransformReqBo 预览请求参数
     * @return 预览响应结果
     */
    RspBO<PreviewTransformRspBo> previewTransform(PreviewTransformReqBo previewTransformReqBo);

    /**
     * 根据对外接口参数智能建议内部接口字段映射
     * @param publicMethodSchema 对外方法参数结构JSON
     * @return 建议的字段映射列表
     */
    RspBO<List<FieldMappingSuggestionBo>> suggestFieldMapping(JSONObject publicMethodSchema);
}
