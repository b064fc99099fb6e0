/*
 * Stand-in for the IM SDK's JSON helper (the IM SDK is not served): puts and reads on org.json
 * objects that never throw for puts, with the overloads the customer-service code calls.
 */
package com.qiyukf.nimlib.r;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class i {

    private i() {
    }

    public static void a(JSONObject object, String key, long value) {
        put(object, key, value);
    }

    public static void a(JSONObject object, String key, int value) {
        put(object, key, value);
    }

    public static void a(JSONObject object, String key, String value) {
        put(object, key, value);
    }

    public static void a(JSONArray array, JSONObject object) {
        array.put(object);
    }

    public static int a(JSONObject object, String key) {
        return object.optInt(key);
    }

    /** The array the text holds; an empty one when it holds none. */
    public static JSONArray b(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    public static long b(JSONObject object, String key) {
        return object.optLong(key);
    }

    public static String e(JSONObject object, String key) {
        return object.optString(key);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
