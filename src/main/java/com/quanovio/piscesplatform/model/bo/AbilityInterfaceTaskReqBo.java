/*
 * Query request for ability interface tasks: optional filter fields for task, ability and
 * conversion status, plus the paging fields inherited from ReqPage.
 */
package com.quanovio.piscesplatform.model.bo;

import com.quanovio.portalcommon.model.page.ReqPage;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * callSuper = true makes equals and hashCode include ReqPage's fields, so requests that differ
 * only in page compare as different.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class AbilityInterfaceTaskReqBo extends ReqPage implements Serializable {
	private static final long serialVersionUID = 1L;
    // 任务ID
	private Long taskId;

	
	// 任务名称
	private String taskName;
	
	// 能力ID
	private Long abilityId;
	
	// 能力英文名
	private String abilityEname;
	
	// 能力名称
	private String abilityName;
	
	// 转化状态
	private Integer transStatus;
}
