package com.fz.gamesdk.extend.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The value under key as text, nested objects and arrays as JSON text; "" when the key is
     * absent or null, or json cannot be read.
     */
    public static String getValue(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            if (value != null && value != JSONObject.NULL) {
                return value.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
