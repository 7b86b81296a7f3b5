/*
 * Serializable Lombok bean pairing a source and target field path as one suggested mapping, with a
 * score, a match type and an applied flag.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FieldMappingSuggestionBo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 源字段路径
     */
    private String sourceField;

    /**
     * 目标字段路径
     */
    private String targetField;

    /**
     * 匹配分数
     */
    private Integer score;

    /**
     * 匹配类型
     */
    private String matchType;

    /**
     * 是否已应用
     */
    private Boolean applied;
}
