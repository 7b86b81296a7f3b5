/*
 * One row of the paged ability query result, holding the ability's id, names, version, and input
 * and output protocols, with Lombok-supplied accessors and both constructors.
 */
package com.quanovio.piscesplatform.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 功能描述：分页查询接口
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryAbilityRspBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long abilityId;
    private String abilityName;
    private String abilityEname;
    private String abilityVersion;
    private String inputProtocol;
    private String outputProtocol;
}
