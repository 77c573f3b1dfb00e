package com.quadanix.eui.request;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns request parameters into the JSON text that HttpApi sends.
 */
public class JsonRequestBuilder {

    /**
     * One key per map entry; an entry whose value is null is left out.
     */
    public static String build(Map<String, String> params) {
        if (params == null) {
            return new JSONObject().toString();
        }
        return new JSONObject(params).toString();
    }

    public static String build(JSONObject json) {
        return json == null ? new JSONObject().toString() : json.toString();
    }
}
