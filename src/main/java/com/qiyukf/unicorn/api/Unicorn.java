package com.qiyukf.unicorn.api;

import android.content.Context;

import com.qiyukf.unicorn.UnicornCore;

/**
 * The customer-service SDK's entry point.
 */
public final class Unicorn {

    private Unicorn() {
    }

    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        UnicornCore.getInstance().init(context, appKey, options, imageLoader);
    }

    /** Makes the user the session's user. */
    public static void setUserInfo(YSFUserInfo userInfo) {
        UnicornCore.getInstance().setUserInfo(userInfo);
    }

    /** Back to an anonymous visitor; the current session ends with the user. */
    public static void logout() {
        UnicornCore.getInstance().setUserInfo(null);
    }

    /** Opens the service chat for the title, from the given source. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        UnicornCore.getInstance().openService(context, title, source);
    }
}
