package com.hihonor.intellianalytics.utils.tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * GsonUtils
 *
 */
public final class GsonUtils {
    /**
     * CreateInstance
     *
     * @return Gson
     */
    public static Gson createInstanceByDefault() {
        // A new Gson is built on every call; no instance is shared.
        return new Gson();
    }

    /**
     * Convert JSON string to object, obj can be similar JSON
     *
     * @param jsonStr String
     * @param clazz Class
     * @param <T> Type
     * @return T, if anything wrong, return Optional.empty
     */
    public static <T> Optional<T> parseStrToObject(String jsonStr, Class<T> clazz) {
        if (jsonStr == null) {
            RunLog.e("GsonUtils", "parseStrToObject jsonStr is null");
            return Optional.empty();
        }
        if (clazz == null) {
            RunLog.e("GsonUtils", "parseStrToObject clazz is null");
            return Optional.empty();
        }
        T obj = null;
        try {
            // Gson yields null for an empty or whitespace-only string, which becomes an empty
            // Optional.
            obj = createInstanceByDefault().fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException | NumberFormatException e) {
            RunLog.e("GsonUtils", "parseStrToObject Exception: " + e.getMessage());
        }
        return Optional.ofNullable(obj);
    }

    /**
     * Convert object to JSON string，object can be similar JSON
     *
     * @param object Object
     * @param <T> Type
     * @return String，if anything wrong, return Optional.empty
     */
    public static <T> Optional<String> parseObjectToStr(T object) {
        if (object == null) {
            RunLog.e("GsonUtils", "object is null");
            return Optional.empty();
        }
        String jsonStr = createInstanceByDefault().toJson(object);
        return Optional.of(jsonStr);
    }
}
