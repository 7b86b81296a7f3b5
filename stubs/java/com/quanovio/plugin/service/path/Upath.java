package com.quanovio.plugin.service.path;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's plugin library: reads and writes the context's JSON tree by "$." paths
 * such as "$.system.variable.reqText.list[0].name", "$.a.list[*list*].b" (the index of the running
 * FOR loop whose variable is "list") and "$.a.list.length()". Any text not starting with "$." is a
 * literal value and is returned by get as it is.
 */
public class Upath {

    private static final String ROOT = "$.";

    private static final String LENGTH = "length()";

    private static final Pattern INDEX = Pattern.compile("\\[([^\\]]*)\\]");

    public <M> Object get(FaceMsgContext<M> faceMsgContext, String path) throws InterfaceException {
        if (path == null || !path.startsWith(ROOT)) {
            return path;
        }
        List<Object> keys = toKeys(faceMsgContext, path);
        boolean length = LENGTH.equals(keys.get(keys.size() - 1));
        if (length) {
            keys.remove(keys.size() - 1);
        }
        Object current = faceMsgContext.getRoot();
        for (Object key : keys) {
            current = child(current, key);
        }
        if (!length) {
            return current;
        }
        if (current == null) {
            return 0;
        }
        if (current instanceof List) {
            return ((List<?>) current).size();
        }
        if (current instanceof CharSequence) {
            return ((CharSequence) current).length();
        }
        throw new InterfaceException("路径" + path + "的值不是数组，无法取长度");
    }

    public <M> boolean put(FaceMsgContext<M> faceMsgContext, String path, Object value) throws InterfaceException {
        if (path == null || !path.startsWith(ROOT)) {
            throw new InterfaceException("赋值路径错误: " + path);
        }
        List<Object> keys = toKeys(faceMsgContext, path);
        Object current = faceMsgContext.getRoot();
        for (int i = 0; i < keys.size() - 1; i++) {
            Object next = child(current, keys.get(i));
            // 缺少的节点按下一级的键创建：下标建数组，名称建对象
            boolean arrayNext = keys.get(i + 1) instanceof Integer;
            if (arrayNext ? !(next instanceof List) : !(next instanceof Map)) {
                next = arrayNext ? new JSONArray() : new JSONObject(true);
                set(current, keys.get(i), next);
            }
            current = next;
        }
        set(current, keys.get(keys.size() - 1), value);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void set(Object container, Object key, Object value) {
        if (key instanceof Integer) {
            List<Object> list = (List<Object>) container;
            while (list.size() <= (Integer) key) {
                list.add(null);
            }
            list.set((Integer) key, value);
        } else {
            ((Map<String, Object>) container).put((String) key, value);
        }
    }

    private static Object child(Object current, Object key) {
        if (key instanceof Integer && current instanceof List) {
            List<?> list = (List<?>) current;
            return (Integer) key < list.size() ? list.get((Integer) key) : null;
        }
        return current instanceof Map ? ((Map<?, ?>) current).get(key) : null;
    }

    /**
     * "$.a.b[0][*i*]" gives ["a", "b", 0, current index of loop i]: names are Strings and indexes
     * Integers.
     */
    private static <M> List<Object> toKeys(FaceMsgContext<M> faceMsgContext, String path) throws InterfaceException {
        List<Object> keys = new ArrayList<>();
        for (String segment : path.substring(ROOT.length()).split("\\.")) {
            int bracket = segment.indexOf('[');
            String name = bracket < 0 ? segment : segment.substring(0, bracket);
            if (!name.isEmpty()) {
                keys.add(name);
            }
            if (bracket < 0) {
                continue;
            }
            Matcher matcher = INDEX.matcher(segment.substring(bracket));
            while (matcher.find()) {
                String index = matcher.group(1);
                if (index.length() > 1 && index.startsWith("*") && index.endsWith("*")) {
                    Integer loopIndex = faceMsgContext.getLoopIndexes().get(index.substring(1, index.length() - 1));
                    if (loopIndex == null) {
                        throw new InterfaceException("路径" + path + "中的循环变量" + index + "不在循环内");
                    }
                    keys.add(loopIndex);
                } else {
                    try {
                        keys.add(Integer.valueOf(index.trim()));
                    } catch (NumberFormatException e) {
                        throw new InterfaceException("路径" + path + "中的下标错误: " + index);
                    }
                }
            }
        }
        return keys;
    }
}
