/*
 * Converts between JSON strings and objects with one shared Gson, created on first use by either
 * conversion method, and parses raw JSON into a JsonObject tree. Failures are logged and turned
 * into null or an empty string instead of exceptions.
 */
package com.android.soundrecorder.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonUtils {

    private static final String TAG = "Recorder-JsonUtils";

    private static Gson gson;

    /**
     * Returns null for empty input, for any parse exception, and for JSON that decodes to null,
     * such as the literal null.
     */
    @Nullable
    public static <T> T parseJson2Object(String data, Class<T> classType) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        T objectData = null;
        try {
            if (gson == null) {
                gson = new Gson();
            }
            objectData = gson.fromJson(data, classType);
            if (objectData == null) {
                HwLog.error(TAG, "parseJson2Object fail");
            }
        } catch (Exception e) {
            HwLog.error(TAG, "parseJson2Object failure");
        }

        return objectData;
    }

    /**
     * getJsonString
     *
     * @param object object
     * @return String
     */
    public static String getJsonString(Object object) {
        if (gson == null) {
            gson = new Gson();
        }
        String result = "";
        // Only JsonIOException is caught, giving an empty string; a null object serializes to the
        // text null.
        try {
            result = gson.toJson(object);
        } catch (JsonIOException e) {
            HwLog.error(TAG, "getJsonString error");
        }
        return result;
    }

    /**
     * toJsonObject
     *
     * @param data data
     * @return JsonObject
     */
    @Nullable
    public static JsonObject toJsonObject(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(data);
            // Valid JSON that is not an object, e.g. an array, makes getAsJsonObject throw, and
            // the catch turns that into null.
            return jsonElement.getAsJsonObject();
        } catch (Exception e) {
            HwLog.error(TAG, "parseJsonToType failure");
        }
        return null;
    }
}
