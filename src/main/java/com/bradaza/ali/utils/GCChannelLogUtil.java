/*
 * Static wrappers over Android's Log for the channel module; d always uses the module's own tag,
 * while i and e take the caller's.
 */
package com.bradaza.ali.utils;

import android.util.Log;

/**
 * The channel module's logger.
 */
public final class GCChannelLogUtil {

    private static final String TAG = "GCChannelAli";

    private GCChannelLogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, Throwable throwable) {
        // String.valueOf turns a null exception message into the text "null", so Log.e always gets
        // a message.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
