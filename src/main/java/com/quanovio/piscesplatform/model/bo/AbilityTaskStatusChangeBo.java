/*
 * Bundles a task id and an ability id with request and response transformation status codes and
 * XML strings into a serializable Lombok bean.
 */
package com.quanovio.piscesplatform.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * The generated all-args constructor takes its parameters in field declaration order.
 */
@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper=false)
public class AbilityTaskStatusChangeBo implements Serializable{

	/**
	 * Kept at 1 for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 任务id
	 */
	private Long taskId;

    /**
     * 任务子表id
     */
    private Long abilityId;
	
	
	/**
     * 请求格式转换状态
     */
    private Integer reqTransStatus;
    
    /**
     * 返回格式转换状态
     */
    private Integer rspTransStatus;
    
    /**
     * 请求xml数据
     */
    private String reqXml;
    
    /**
     * 返回xml数据
     */
    private String rspXml;


}
