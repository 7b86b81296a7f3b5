package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's portal-common library: the envelope every endpoint answers with.
 * code "0000" is success; a business error answers with code "9999" and its message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RspBO<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String SUCCESS_CODE = "0000";

    public static final String FAIL_CODE = "9999";

    private String code;

    private String message;

    private T data;

    public static <T> RspBO<T> success(T data) {
        return new RspBO<>(SUCCESS_CODE, "成功", data);
    }
}
