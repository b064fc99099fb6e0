/*
 * Shows short or long toasts from string resources or text through the core's context. Each toast
 * is posted to the main looper, so callers on any thread can use it.
 */
package com.qiyukf.unicorn.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qiyukf.unicorn.UnicornCore;

/**
 * Toasts over whatever is shown, from any thread.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(int resId) {
        // The resource id resolves right away on the calling thread; only the showing is deferred.
        showToast(UnicornCore.getInstance().getContext().getString(resId));
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(UnicornCore.getInstance().getContext().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(UnicornCore.getInstance().getContext(), text, duration).show());
    }
}
