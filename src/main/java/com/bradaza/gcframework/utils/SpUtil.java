/*
 * Wraps one private SharedPreferences file of the application, opened through AppUtil's context;
 * each getInstance call makes a new wrapper.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of the application.
 */
public final class SpUtil {

    private final SharedPreferences preferences;

    private SpUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SpUtil getInstance(String name) {
        return new SpUtil(AppUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        // Null when the key was never stored.
        return preferences.getString(key, null);
    }
}
