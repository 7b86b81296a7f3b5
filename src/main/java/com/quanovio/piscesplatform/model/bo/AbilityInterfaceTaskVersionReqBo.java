/*
 * Carries the query fields for interface task versions, plus a list of ability ids, as a
 * serializable bean. Lombok generates its accessors, constructors, toString, equals and hashCode.
 */
package com.quanovio.piscesplatform.model.bo;

import com.quanovio.portalcommon.model.page.ReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * Equals and hashCode include the inherited ReqPage state, so requests with the same task data but
 * different ReqPage values are unequal. The generated toString prints only the fields declared
 * here.
 */
@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AbilityInterfaceTaskVersionReqBo  extends ReqPage implements Serializable {

    /**
     * Changing this value breaks reading instances serialized under the old one.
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
     * 能力id
     */
    private List<Long> abilityIdList;

}
