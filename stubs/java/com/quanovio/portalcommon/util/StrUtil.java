package com.quanovio.portalcommon.util;

/**
 * Stand-in for the maker's portal-common library: string helpers.
 */
public class StrUtil {

    private StrUtil() {
    }

    /**
     * 下划线转驼峰，例如 task_name 转为 taskName；不含下划线的文字原样返回
     */
    public static String unlineToCamel(String text) {
        if (text == null || !text.contains("_")) {
            return text;
        }
        StringBuilder camel = new StringBuilder();
        boolean upper = false;
        for (char c : text.toCharArray()) {
            if (c == '_') {
                upper = camel.length() > 0;
            } else {
                camel.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return camel.toString();
    }
}
