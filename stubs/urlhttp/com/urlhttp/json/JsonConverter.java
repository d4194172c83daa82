// Stand-in replacement of the outside com.urlhttp library (no registry serves it).
package com.urlhttp.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.urlhttp.annotation.JsonKey;

import java.lang.reflect.Type;

public final class JsonConverter {

    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key != null ? key.value() : field.getName();
    }).create();

    private JsonConverter() {
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
