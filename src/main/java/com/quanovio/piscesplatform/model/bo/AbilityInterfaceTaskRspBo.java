/*
 * Result row of a task query: task and ability identity, separate request and response conversion
 * statuses, and the task version string. Lombok generates accessors and both constructors.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AbilityInterfaceTaskRspBo implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
	 */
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
	
	// 请求转化状态
	private Integer reqTransStatus;
	
	// 响应转化状态
	private Integer rspTransStatus;
	
	// 任务版本号
	private String version;
	
	
	
}
