package com.quanovio.piscesplatform.service;

import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskVersionRspBo;
import com.quanovio.piscesplatform.model.bo.ImportDocxReqBo;
import com.quanovio.piscesplatform.model.bo.InsertTaskReqBo;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

import java.util.List;

/**
* @description 子能力接口任务版本主表(AbilityInterfaceTaskVersion)表服务接口
*/
public interface AbilityInterfaceTaskVersionService {

    /**
    * 根据主键查询信息信息
    * @param taskVersionId 主键id
    * @return 单条数据
    */
   RspBO<InsertTaskReqBo> queryByTaskVersionId(Long taskVersionId);

    /**
    * 按任务id分页查询任务版本列表
    * @param abilityInterfaceTaskVersionReqBo 查询条件对象
    * @return 分页结果
    */
   RspBO<RspPage<List<AbilityInterfaceTaskVersionRspBo>>> queryByCond(AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo);

    /**
     * Adds one task version row exactly as given and returns the mapper's insert result, not a
     * generated id. It leaves other versions' status untouched, unlike update.
     */
    RspBO<Integer> insert(AbilityInterfaceTaskVersionReqBo abilityInterfaceTaskVersionReqBo);

    /**
     * 启用任务版本时，将任务的其他版本停用，保证只有一个任务版本是启用状态
     * @param taskVersionId 任务版本id
     * @return 实例对象
     */
   RspBO<String> update(Long taskVersionId);

    /**
     * Removes the version's ability bindings before the version row itself; the success message
     * reports how many bindings were removed.
     */
    RspBO<String> deleteByTaskVersionId(Long taskVersionId);

   /**
     * 上传转换规则文档
     * @param importDocxReqBo 上传文件请求
     * @return 实例对象
     */
    RspBO importDocx(ImportDocxReqBo importDocxReqBo);

    /**
     * 查询文档字段类型及高级类型
     */
    RspBO getType();

}
