package com.bradaza.gcframework.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonHelper {

    private static final Gson GSON = new Gson();
    private static final GsonHelper INSTANCE = new GsonHelper();

    private GsonHelper() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    /** The text as that type, or null where it is not JSON of that type. */
    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
