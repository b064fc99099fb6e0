/*
 * Reads and writes booleans and ints in the private preferences file ysf_video_switch. Writes use
 * apply, so they return at once and reach disk later, while reads see the new value straight away.
 * A boolean that was never saved reads as false.
 */
package com.qiyukf.videomodule.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.videomodule.manage.VideoUIKit;

/**
 * Video settings kept on the phone.
 */
public final class SwitchConfig {

    private static final String FILE = "ysf_video_switch";

    private SwitchConfig() {
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    private static SharedPreferences preferences() {
        // The file is opened through VideoUIKit's context on every call, so every method needs
        // VideoUIKit.init to have run first.
        return VideoUIKit.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
