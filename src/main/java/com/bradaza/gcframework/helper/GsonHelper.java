package com.bradaza.gcframework.helper;

import com.bradaza.gclibs.gcson.GCGson;

public final class GsonHelper {

    private static final GCGson GSON = new GCGson();

    private GsonHelper() {
    }

    public static GCGson getInstance() {
        return GSON;
    }
}
