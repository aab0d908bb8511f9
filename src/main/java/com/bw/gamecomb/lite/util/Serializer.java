/*
 * Converts objects to and from JSON through one shared Gson instance, which Gson allows across
 * threads.
 */
package com.bw.gamecomb.lite.util;

import com.google.gson.Gson;

/**
 * JSON 序列化
 */
public class Serializer {

    private static final Gson gson = new Gson();

    public static String serialize(Object object) {
        return gson.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> targetClass) {
        return gson.fromJson(json, targetClass);
    }
}
