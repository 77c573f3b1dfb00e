package com.quadanix.eui.request;

import java.util.Iterator;

import com.quadanix.eui.util.Logger;

import org.json.JSONObject;

/**
 * Shared helpers for the request classes. Callers ignore prepare's result, which is the same
 * object they passed in.
 */
public class RequestBase {

    // Hands the object back unchanged.
    public static JSONObject prepare(JSONObject json) {
        return json;
    }

    // Copies every key into a new object and serializes that copy.
    public static String toCompactString(JSONObject json) {
        JSONObject result = new JSONObject();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                // A key whose copy throws is logged and skipped, so the result can hold fewer keys
                // than the input.
                result.put(key, json.opt(key));
            } catch (Exception e) {
                Logger.logDebug(e.toString());
            }
        }
        return result.toString();
    }

}
