package com.qiyukf.videomodule.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class UiHandler {

    private UiHandler() {
    }

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
