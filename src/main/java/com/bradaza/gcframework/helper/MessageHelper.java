/*
 * Posts an AlertDialog with the given title, message and OK button to the UI thread of the
 * activity held in GCGlobalConfig. It can therefore be called from any thread.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.bradaza.gcframework.global.GCGlobalConfig;

/**
 * Shows a message dialog over the game's activity.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void showMessage(final String title, final String msg, final boolean cancelable) {
        // Read at call time, so the activity must already be set in GCGlobalConfig.
        final Activity activity = GCGlobalConfig.getInstance().getActivityContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null listener makes OK only dismiss the dialog. cancelable decides whether
                // the dialog can be dismissed without pressing OK.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
