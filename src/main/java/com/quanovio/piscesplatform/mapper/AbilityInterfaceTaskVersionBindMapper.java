/*
 * MyBatis mapper for the rows that bind task versions. It covers lookup by example, single and
 * batch inserts, and deletes by one task version, a list of versions or an ability id.
 */
package com.quanovio.piscesplatform.mapper;

import com.quanovio.piscesplatform.model.po.AbilityInterfaceTaskVersionBindPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AbilityInterfaceTaskVersionBindMapper {

    List<AbilityInterfaceTaskVersionBindPo> queryByCond(AbilityInterfaceTaskVersionBindPo record);

    int insert(AbilityInterfaceTaskVersionBindPo record);
    /**
     * 批量插入任务版本绑定关系
     */
    int insertList(@Param("abilityInterfaceTaskVersionBindPoList") List<AbilityInterfaceTaskVersionBindPo> abilityInterfaceTaskVersionBindPoList);

    int deleteByTaskVersionId(Long taskVersionId);

    int deleteByTaskVersionIdList(@Param("taskVersionIdList") List<Long> taskVersionIdList);


    int deleteByAbilityId(Long abilityId);
}
