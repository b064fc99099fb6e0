package com.bradaza.gcframework.utils;

import android.content.Context;

/**
 * Holds the application context for the helpers that take none.
 */
public final class AppUtil {

    private static Context context;

    private AppUtil() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
