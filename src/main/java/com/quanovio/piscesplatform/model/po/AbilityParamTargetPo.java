/*
 * Carries an ability's target request and response definitions as text: JSON schemas with their
 * file names, plus JSON, XML and WS templates and XSDs with file fields.
 */
package com.quanovio.piscesplatform.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok builds getters, setters, equals, hashCode and toString over all sixteen instance fields.
 */
@Data
public class AbilityParamTargetPo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long abilityParamTargetId;
    private Long abilityId;
    private String targetReqJsonschemaFilename;
    private String targetReqJsonschema;
    private String targetRspJsonschemaFilename;
    private String targetRspJsonschema;
    private String targetReqJsonTemplate;
    private String targetRspJsonTemplate;
    private String targetRspXmlTemplate;
    private String targetReqXmlTemplate;
    private String targetReqWsTemplate;
    private String targetRspWsTemplate;
    private String targetReqXsd;
    private String targetReqXsdFile;
    private String targetRspXsd;
    private String targetRspXsdFile;
}
