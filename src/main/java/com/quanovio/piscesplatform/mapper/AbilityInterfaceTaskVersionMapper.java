/*
 * MyBatis mapper for ability interface task versions: lookup by id, by example or by task, insert,
 * two update forms, and deletes by version or by whole task. It also resolves an ability English
 * name to its id.
 */
package com.quanovio.piscesplatform.mapper;

import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AbilityInterfaceTaskVersionMapper {

    /**
     * Single-row lookup. MyBatis returns null when no row has this id and throws if several rows
     * come back.
     */
    AbilityInterfaceTaskVersionPo queryByTaskVersionId(Long taskVersionId);

    /**
     * 按任务版本信息查询任务版本
     */
    AbilityInterfaceTaskVersionPo queryByTaskVersionInfo(AbilityInterfaceTaskVersionPo abilityInterfaceTaskVersionPo);

    /**
     * The only condition passed is the task id, bound as taskId. The result is a list that may
     * hold several versions.
     */
    List<AbilityInterfaceTaskVersionPo> queryByCond(@Param("taskId") Long taskId);

    int insert(AbilityInterfaceTaskVersionPo abilityInterfaceTaskVersionPo);

    int update(AbilityInterfaceTaskVersionPo abilityInterfaceTaskVersionPo);

    int updateWithTaskId(AbilityInterfaceTaskVersionPo abilityInterfaceTaskVersionPo);

    int deleteByTaskVersionId(Long taskVersionId);

    int deleteByTaskId(Long taskId);

    /**
     * 通过能力英文名称，获取能力ID
     */
    Long getAbilityIdByAbilityEname(@Param("abilityEname") String abilityEname);
}
