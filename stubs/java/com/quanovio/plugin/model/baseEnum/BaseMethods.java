package com.quanovio.plugin.model.baseEnum;

import com.quanovio.plugin.base.exception.ZTBusinessException;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in for the maker's plugin library: the methods a CLASS tag may call. template is
 * "name,allowed parameter counts separated by ':',number of return values".
 */
@Getter
@AllArgsConstructor
public enum BaseMethods {
    Ability_invoke("Ability.invoke(msgContext, svcName, version, reqData, inputProtocol)", "调用能力",
            "Ability.invoke,4:5,1");

    private final String code;

    private final String label;

    private final String template;

    public static BaseMethods getWithCode(String code) {
        for (BaseMethods method : values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        throw new ZTBusinessException("不存在该方法：" + code);
    }
}
