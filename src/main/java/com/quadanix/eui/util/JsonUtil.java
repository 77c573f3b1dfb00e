package com.quadanix.eui.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonUtil {

    /**
     * The server sends flags as true, "true", "1" or 1. Anything else, including
     * JSONObject.NULL, counts as false.
     */
    private static boolean toFlag(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            return value.equals("1") || ((String) value).equalsIgnoreCase("true");
        }
        return false;
    }

    /**
     * Throws JSONException when the key is missing, so callers must catch it.
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return toFlag(json.get(key));
    }

    /**
     * Never throws. A null object or a missing key gives false.
     */
    public static boolean isFlagSet(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return false;
        }
        return toFlag(json.opt(key));
    }

    public static boolean hasFlag(JSONObject json, String key) {
        return isFlagSet(json, key);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return isFlagSet(json, key);
    }

    /**
     * defaultValue is returned only when the key is missing or null.
     */
    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return toFlag(json.opt(key));
    }

    /**
     * Splits JSON array text into one string per element. Objects stay as their JSON text.
     * Text that is not an array, such as "", gives an empty list.
     */
    public static ArrayList<String> jsonToStringList(String jsonText) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonText);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.logError(e.toString());
        }
        return list;
    }

    public static ArrayList<String> toStringList(String jsonText) {
        return jsonToStringList(jsonText);
    }
}
