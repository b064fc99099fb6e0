package com.qiyukf.videomodule.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json reads that take a missing object or key as empty, so commands with plain-text content
 * go through them too.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The object the text holds, or null when it holds none. */
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }
}
