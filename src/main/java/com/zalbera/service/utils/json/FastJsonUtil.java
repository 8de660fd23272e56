/*
 * Thin static wrappers over fastjson's JSON class. Parse errors and serialization behaviour pass
 * straight through, with nothing caught or adjusted here.
 */
package com.zalbera.service.utils.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具（fastjson）：对象与 JSON 字符串互转。
 */
public final class FastJsonUtil {

    private FastJsonUtil() {
    }

    /**
     * JSON 字符串转对象；空串或 null 时返回 null，格式错误时抛出运行时异常。
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * 对象转 JSON 字符串。
     */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
