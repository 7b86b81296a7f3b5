/*
 * Holds a task version's Docx data, transformation rules and XML logic, plus creator id and update
 * time, as a serializable Lombok bean. Unlike the request bean, it has no ReqPage parent and no
 * ability id list. Equality compares only the fields declared here.
 */
package com.quanovio.piscesplatform.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 接口任务版本表返回体
 */
@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class AbilityInterfaceTaskVersionRspBo implements Serializable {

    /**
     * Kept fixed so that serialized responses stay readable while the field set changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任务版本ID
     */
    private Long taskVersionId;

    /**
     * 任务ID
     */
    private Long taskId;

    /**
     * 版本号
     */
    private String version;

    /**
     * 版本状态
     */
    private Integer status;

    /**
     * 请求Docx参数数据
     */
    private String reqDocxData;

    /**
     * 返回Docx参数数据
     */
    private String rspDocxData;

    /**
     * 请求规则转换
     */
    private String reqTransRule;

    /**
     * 返回规则转换
     */
    private String rspTransRule;

    /**
     * 请求matarics转换成xml
     */
    private String reqXmlLogic;

    /**
     * 返回matarics转换成xml
     */
    private String rspXmlLogic;
    /**
     * 创建人ID
     */
    private Long createUserId;

    /**
     * 更新时间
     */
    private Date updateTime;

}
