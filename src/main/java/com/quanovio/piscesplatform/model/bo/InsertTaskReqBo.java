/*
 * Serializable Lombok request bean for inserting a task under an ability, with task id and name,
 * createFlag, reqOrRsp and a nested version.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InsertTaskReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long taskId;

    private String taskName;

    private Long abilityId;

    private Integer createFlag;
    private Integer reqOrRsp;
    private AbilityInterfaceTaskVersionReqBo taskVersionInfo;
}
