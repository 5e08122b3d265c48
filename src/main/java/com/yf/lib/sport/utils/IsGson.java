package com.yf.lib.sport.utils;

import com.google.gson.Gson;

/**
 * Json object bean of the sport entities: toString gives the Gson text of the object.
 */
public abstract class IsGson {
    private static final Gson GSON = new Gson();

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
