package com.ixtalin.merchants.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson helpers.
 */
public class JSONUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Always returns a new list the caller may change (callers add to it and clear it). A missing
     * array gives an empty list.
     */
    public static <T> List<T> parseArray(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            list.addAll(array.toJavaList(clazz));
        }
        return list;
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
