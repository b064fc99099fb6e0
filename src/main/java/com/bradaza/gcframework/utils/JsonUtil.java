package com.bradaza.gcframework.utils;

import com.google.gson.JsonElement;

public final class JsonUtil {

    private JsonUtil() {
    }

    /** Null, JSON null, an empty object, an empty array and an empty string count as empty. */
    public static boolean isEmpty(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return true;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject().size() == 0;
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray().size() == 0;
        }
        return element.getAsString().isEmpty();
    }

    public static boolean isNotEmpty(JsonElement element) {
        return !isEmpty(element);
    }

    public static boolean isJsonObject(JsonElement element) {
        return element != null && element.isJsonObject();
    }
}
