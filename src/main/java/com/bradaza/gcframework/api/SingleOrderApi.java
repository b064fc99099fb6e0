package com.bradaza.gcframework.api;

/** Looks up the user's order that is still open. */
public class SingleOrderApi extends GCBaseApi {

    private static final SingleOrderApi INSTANCE = new SingleOrderApi();

    public static SingleOrderApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String path() {
        return "/sdk/single-order";
    }
}
