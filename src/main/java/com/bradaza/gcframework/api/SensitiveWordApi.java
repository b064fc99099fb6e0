package com.bradaza.gcframework.api;

/** Checks a word against the server's word list. */
public class SensitiveWordApi extends GCBaseApi {

    private static final SensitiveWordApi INSTANCE = new SensitiveWordApi();

    public static SensitiveWordApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String path() {
        return "/sdk/sensitive-word";
    }
}
