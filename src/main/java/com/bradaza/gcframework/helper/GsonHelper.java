package com.bradaza.gcframework.helper;

import com.bradaza.gclibs.gcson.GCGson;
import com.bradaza.gclibs.gcson.JsonParseException;

public final class GsonHelper {

    private static final GCGson GSON = new GCGson();
    private static final GsonHelper INSTANCE = new GsonHelper();

    private GsonHelper() {
    }

    public static GCGson getGson() {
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
