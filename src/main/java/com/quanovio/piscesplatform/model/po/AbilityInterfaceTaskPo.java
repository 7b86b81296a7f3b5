/*
 * Serializable task row holding its generated id, its name and the id of its main ability.
 */
package com.quanovio.piscesplatform.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class AbilityInterfaceTaskPo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long taskId;
    private String taskName;
    private Long abilityId;
}
