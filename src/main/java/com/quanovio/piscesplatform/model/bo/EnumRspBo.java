/*
 * Serializable label and value pair with Lombok accessors, builder and constructors; the task
 * service fills it for dropdown options.
 */
package com.quanovio.piscesplatform.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下拉选项：显示名称与取值
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EnumRspBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;

    private String value;
}
