/*
 * Shows short toasts with the module's application context. Each toast is posted to the main
 * thread, so any thread can call this, and even a main-thread caller sees it on a later loop turn.
 */
package com.qiyukf.videomodule.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qiyukf.videomodule.manage.VideoUIKit;

/**
 * Toasts over whatever is shown, from any thread.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(int resId) {
        // The string is resolved on the caller's thread, before the toast is posted.
        showToast(VideoUIKit.getInstance().getContext().getString(resId));
    }

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(VideoUIKit.getInstance().getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
