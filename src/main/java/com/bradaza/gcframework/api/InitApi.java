package com.bradaza.gcframework.api;

/** SDK init: the reply holds the sdk config. */
public class InitApi extends GCBaseApi {

    private static final InitApi INSTANCE = new InitApi();

    public static InitApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String path() {
        return "/sdk/init";
    }
}
