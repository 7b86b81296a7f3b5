/*
 * Holds the inputs for a transform preview as a serializable bean: request and response pairs of
 * XML logic, JSON templates, target JSON templates, docx data and transform rules, plus a content
 * type, header map and preview type. Lombok's @Data generates accessors, equals, hashCode and
 * toString over all these fields.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class PreviewTransformReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String frontXmlLogic;

    private String backXmlLogic;

    private String reqJsonTemplate;

    private String rspJsonTemplate;

    private String targetReqJsonTemplate;

    private String targetRspJsonTemplate;

    private String contentType;

    /**
     * Both constructors keep whatever map reference they receive, so a caller's later edits to
     * that map show through here.
     */
    private Map<String, String> headers;

    private String reqDocxData;
    private String rspDocxData;

    private String reqTransRule;
    private String rspTransRule;

    private String previewType;

    /**
     * Parameters follow field declaration order; since most are adjacent Strings, swapped
     * arguments still compile.
     */
    public PreviewTransformReqBo(String frontXmlLogic, String backXmlLogic, String reqJsonTemplate, String rspJsonTemplate, String targetReqJsonTemplate, String targetRspJsonTemplate, String contentType, Map<String, String> headers, String reqDocxData, String rspDocxData, String reqTransRule, String rspTransRule, String previewType) {
        this.frontXmlLogic = frontXmlLogic;
        this.backXmlLogic = backXmlLogic;
        this.reqJsonTemplate = reqJsonTemplate;
        this.rspJsonTemplate = rspJsonTemplate;
        this.targetReqJsonTemplate = targetReqJsonTemplate;
        this.targetRspJsonTemplate = targetRspJsonTemplate;
        this.contentType = contentType;
        this.headers = headers;
        this.reqDocxData = reqDocxData;
        this.rspDocxData = rspDocxData;
        this.reqTransRule = reqTransRule;
        this.rspTransRule = rspTransRule;
        this.previewType = previewType;
    }

    /**
     * Leaves every field null, so an instance can be built empty and filled through the generated
     * setters.
     */
    public PreviewTransformReqBo() {
    }
}
