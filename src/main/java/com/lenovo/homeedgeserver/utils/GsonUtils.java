package com.lenovo.homeedgeserver.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Decodes JSON text into the given (generic) type.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T decodeJSON(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
