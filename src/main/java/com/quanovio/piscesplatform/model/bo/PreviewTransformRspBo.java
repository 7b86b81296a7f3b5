/*
 * Lombok-generated accessors, constructors and builder carry a protocol-transform preview result
 * to a page: the replaced request, header and response text, JSON and XML preview fields for each
 * side, entry counts, per-side error text, and an overall success flag with its message.
 */
package com.quanovio.piscesplatform.model.bo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 协议转换预览响应对象，用于页面展示
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PreviewTransformRspBo implements Serializable {
    
    /**
     * Fixed serialization version; changing it stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 请求协议转换后的替换结果
     */
    private String reqResult;
    
    /**
     * 请求header协议转换后的替换结果
     */
    private String reqHeaderResult;
    
    /**
     * 响应协议转换后的替换结果
     */
    private String rspResult;

    /**
     * 请求协议Json预览地址
     */
    private String reqPreviewJson;

    /**
     * 请求协议Xml预览地址
     */
    private String reqPreviewXml;

    /**
     * 响应协议Json预览地址
     */
    private String rspPreviewJson;

    /**
     * 响应协议Xml预览地址
     */
    private String rspPreviewXml;

    /**
     * 映射条目数量
     */
    private Integer mappingCount;
    
    /**
     * 方法数量（可选）
     */
    private Integer methodCount;
    
    /**
     * 必填字段数量（可选）
     */
    private Integer requiredCount;

    /**
     * 请求预览错误信息
     */
    private String reqErrorMessage;

    /**
     * 响应预览错误信息
     */
    private String rspErrorMessage;
    
    /**
     * 预览是否成功
     */
    private Boolean success;
    
    /**
     * 预览失败时的错误信息
     */
    private String errorMessage;
}
