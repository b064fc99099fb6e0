package com.bradaza.gcframework.api;

/** Verifies a channel's login data and returns the user. */
public class LoginApi extends GCBaseApi {

    private static final LoginApi INSTANCE = new LoginApi();

    public static LoginApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String path() {
        return "/sdk/login";
    }
}
