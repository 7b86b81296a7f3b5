/*
 * Serializable row for one task version: the owning task, a version label, a status (1 enabled, 0
 * saved but not enabled), request and response docx data, transfer rules and generated xml logic.
 */
package com.quanovio.piscesplatform.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class AbilityInterfaceTaskVersionPo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long taskVersionId;
    private Long taskId;
    private String version;
    private Integer status;
    private String reqDocxData;
    private String rspDocxData;
    private String reqTransRule;
    private String rspTransRule;
    private String reqXmlLogic;
    private String rspXmlLogic;
    private Long createUserId;
    private Date updateTime;
}
