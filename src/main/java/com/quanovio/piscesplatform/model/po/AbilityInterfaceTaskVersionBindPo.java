/*
 * Pairs an ability ID with a task version ID, and Lombok generates accessors, equals and hashCode.
 */
package com.quanovio.piscesplatform.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class AbilityInterfaceTaskVersionBindPo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long abilityId;
    private Long taskVersionId;
}
