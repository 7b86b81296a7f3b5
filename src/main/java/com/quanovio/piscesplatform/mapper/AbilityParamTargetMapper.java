/*
 * MyBatis mapper for ability parameter target rows. It supports single and batch inserts, lookups
 * by example, by parameter id or by id list, updates by parameter or ability, and deletes by
 * parameter, id list or ability.
 */
package com.quanovio.piscesplatform.mapper;

import com.quanovio.piscesplatform.model.po.AbilityParamTargetPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityParamTargetMapper {

    Long insertSelective(AbilityParamTargetPo target);

    int insertRecords(@Param("records") List<AbilityParamTargetPo> records);

    /**
     * Returns one matching row or null. MyBatis throws if the statement yields more than one row.
     */
    AbilityParamTargetPo queryLimitOne(AbilityParamTargetPo record);

    /**
     * The ids are bound as keys so the statement can expand them into a list condition.
     */
    List<AbilityParamTargetPo> queryByAbilityParamIds(@Param("keys") List<Long> keys);

    List<AbilityParamTargetPo> queryByCond(AbilityParamTargetPo abilityParamTargetPo);

    AbilityParamTargetPo queryByAbilityParamId(@Param("abilityParamId") Long abilityParamId);

    /**
     * 根据参数ID修改内容
     */
    int updateAbilityParamByAbilityParamId(AbilityParamTargetPo abilityParamTargetPo);


    /**
     * 删除单个参数
     */
    int deleteAbilityParamByAbilityParamId(@Param("abilityParamId") Long abilityParamId);


    int deleteAbilityParamByIds(@Param("keys") List<Long> keys);

    int deleteByAbilitId(@Param("abilityId") Long abilityId);

    void updateByAbilityId(AbilityParamTargetPo paramTargetPo);
}
