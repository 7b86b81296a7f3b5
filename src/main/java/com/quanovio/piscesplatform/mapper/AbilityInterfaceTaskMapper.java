/*
 * MyBatis mapper for ability interface tasks: it queries, inserts, updates and deletes task rows,
 * lists abilities, reads and stores trans info, and changes task status. MyBatis binds each method
 * to the mapped statement with the same name. Each signature must therefore match that statement's
 * parameters and result mapping.
 */
package com.quanovio.piscesplatform.mapper;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskReqBo;
import com.quanovio.piscesplatform.model.bo.AbilityInterfaceTaskRspBo;
import com.quanovio.piscesplatform.model.bo.AbilityTaskStatusChangeBo;
import com.quanovio.piscesplatform.model.bo.AbilityTransToTaskBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityReqBo;
import com.quanovio.piscesplatform.model.bo.QueryAbilityRspBo;
import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AbilityInterfaceTaskMapper {
    /**
     * 按任务信息查询任务
     */
    AbilityInterfaceTaskPo queryByTaskInfo(AbilityInterfaceTaskPo abilityInterfaceTaskPo);

    /**
     * Filters on the request's fields and returns a list. MyBatis gives an empty list, not null,
     * when nothing matches.
     */
    List<AbilityInterfaceTaskRspBo> queryByCond(AbilityInterfaceTaskReqBo abilityInterfaceTaskReqBo);

    /**
     * Like the other int-returning write methods, it returns the number of affected rows, so 0
     * means nothing was written or removed.
     */
    int insert(AbilityInterfaceTaskPo po);

    int update(AbilityInterfaceTaskPo record);

    int deleteByTaskId(Long taskId);

    List<QueryAbilityRspBo> queryAbilityList(QueryAbilityReqBo queryAbilityReqBo);

    JSONObject qryTransInfoByAbilityId(@Param("abilityId") Long abilityId);

    int insertTransInfo(AbilityTaskStatusChangeBo abilityTaskStatusChangeBo);

    int changeTaskStatus(AbilityTaskStatusChangeBo abilityTaskStatusChangeBo);

    List<AbilityTransToTaskBo> getTransXmlList();
}
