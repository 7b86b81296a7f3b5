package com.quanovio.plugin.model;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the maker's plugin library: the message context that conversion XML reads and
 * writes. root is the JSON tree behind "$." paths ($.system.base, $.system.variable.reqText,
 * rspText, targetText, defaultReturn); loopIndexes holds the current index of each running FOR
 * loop by its variable name.
 */
@Data
public class FaceMsgContext<M> {

    private JSONObject root = new JSONObject(true);

    private Map<String, Integer> loopIndexes = new HashMap<>();
}
