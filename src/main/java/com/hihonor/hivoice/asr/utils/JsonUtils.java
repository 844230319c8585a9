package com.hihonor.hivoice.asr.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Shared helpers that return null or the given default instead of throwing on empty or unparsable
 * input. The shared Gson is created on first use by whichever method needs it first.
 */
public class JsonUtils {
    public static Gson gson;
    private static final String TAG = "JsonUtils";

    /**
     * 字符串转为JsonObject对象
     *
     * @param jsonString Json字符串
     * @return JsonObject实体 or null
     */
    public static @Nullable JsonObject parseJsonObject(String jsonString) {
        // A null or empty string returns null before any parsing.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(jsonString);
            // If the root is an array or a primitive, getAsJsonObject throws
            // IllegalStateException. The catch below turns that into null.
            return jsonElement.getAsJsonObject();
        } catch (Exception e) {
            Log.e(TAG, "parseJsonToType failure");
        }
        return null;
    }

    /**
     * 字符串转为JsonArray对象
     *
     * @param jsonString Json字符串
     * @return JsonArray实体 or null
     */
    public static @Nullable JsonArray parseJsonArray(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(jsonString);
            // If the root is an object or a primitive, getAsJsonArray throws
            // IllegalStateException. The catch below turns that into null.
            return jsonElement.getAsJsonArray();
        } catch (Exception e) {
            Log.e(TAG, "parseJsonToType failure");
        }
        return null;
    }

    /**
     * Json字符串解析为对应的实体对象
     *
     * @param jsonString Json字符串
     * @param classType  对象类型
     * @param <T>        Object
     * @return 实际类型 or null
     */
    public static @Nullable <T> T fromJson(String jsonString, Class<T> classType) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            if (gson == null) {
                gson = new Gson();
            }
            T t = gson.fromJson(jsonString, classType);
            // Gson yields null for input such as a bare JSON null literal. That case is logged as
            // a warning, separately from a parse failure.
            if (t != null) {
                return t;
            }
            Log.w(TAG, "parseJson2Object null");
        } catch (Exception e) {
            Log.e(TAG, "parseJson2Object failure");
        }
        return null;
    }

    /**
     * Json字符串解析为对应的实体对象
     *
     * @param jsonString Json字符串
     * @param typeOfT    对象类型
     * @param <T>        Object
     * @return 实际类型 or null
     */
    public static @Nullable <T> T fromJsonWithType(String jsonString, Type typeOfT) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            if (gson == null) {
                gson = new Gson();
            }
            T t = gson.fromJson(jsonString, typeOfT);
            if (t != null) {
                return t;
            }
            Log.w(TAG, "parseJsonToType fail");
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "parseJsonToType failure");
        }
        return null;
    }

    /**
     * JsonObject解析字段
     *
     * @param jsonObject JsonObject
     * @param key        匹配字段key
     * @return 匹配字段value
     */
    public static String getString(JsonObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        JsonElement element = jsonObject.get(key);
        // The default applies when the key is absent or holds JSON null, an object or an array.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : defaultValue;
    }

    /**
     * JsonObject解析字段
     *
     * @param jsonObject JsonObject
     * @param key        匹配字段key
     * @return 匹配字段value
     */
    public static int getInt(JsonObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        JsonElement element = jsonObject.get(key);
        // An absent key, a non-primitive value or a non-numeric value falls back to the default.
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * JsonObject解析字段
     *
     * @param jsonObject JsonObject
     * @param key        匹配字段key
     * @return 匹配字段value
     */
    public static boolean getBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        JsonElement element = jsonObject.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : defaultValue;
    }

    /**
     * 实体转为JsonObject对象
     *
     * @param objectData 实际类型
     * @return JsonObject实体 or null
     */
    public static @Nullable JsonObject toJsonObject(Object objectData) {
        if (objectData == null) {
            return null;
        }
        try {
            if (gson == null) {
                gson = new Gson();
            }
            JsonElement jsonElement = gson.toJsonTree(objectData);
            // Arguments that serialize to a primitive or an array, such as a String or a List,
            // return null.
            if (jsonElement.isJsonObject()) {
                return jsonElement.getAsJsonObject();
            }
        } catch (Exception e) {
            Log.e(TAG, "toJsonObject error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 实体转为 Json 字符串
     *
     * @param objectData 实体
     * @return Json 字符串
     */
    public static String toJsonString(Object objectData) {
        // "" is returned only when toJson throws JsonIOException. A null argument serializes to
        // the text "null".
        String jsonString = "";
        if (gson == null) {
            gson = new Gson();
        }
        try {
            jsonString = gson.toJson(objectData);
        } catch (JsonIOException e) {
            Log.e(TAG, "getJsonString error");
        }
        return jsonString;
    }

    /**
     * json 字符串转化为map
     *
     * @param json json 字符串
     * @return map
     */
    public static @Nullable <T> Map<String, T> jsonToMaps(String json) {
        try {
            if (gson == null) {
                gson = new Gson();
            }
            // T is erased at runtime, so values come back as Gson's default types, for example
            // every number as Double. A null or empty json string gives null.
            return gson.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "jsonToMaps format exception:");
        }
        return null;
    }

    /**
     * 判断 json array 是否为空
     *
     * @param jsonArray json array
     * @return 是否为空
     */
    @Nullable
    public static boolean isJsonArrayEmpty(JsonArray jsonArray) {
        // True for a null array or one with zero elements.
        return jsonArray == null || jsonArray.isEmpty();
    }
}
