/*
 * Replaces the activity's content with a dark full-screen layout showing the application label,
 * then posts the completion callback to the main looper after SPLASH_MILLIS. One lazily created
 * instance keeps the single pending callback. A second showSplash cancels the first one's
 * callback, so only the latest splash reports finishing, and destroy cancels it without reporting.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the splash, the game's name on a plain background, for a fixed time and then reports that
 * it has finished.
 */
public class GcSplashHelper {

    /**
     * Delay in milliseconds between the content being set and onFinished.
     */
    public static final long SPLASH_MILLIS = 1500;

    private static GcSplashHelper instance;

    private Handler handler;
    private Runnable pending;

    public interface GcSplashCompleteCallback {
        void onFinished();
    }

    public static synchronized GcSplashHelper getInstance() {
        if (instance == null) {
            instance = new GcSplashHelper();
        }
        return instance;
    }

    public void showSplash(Activity activity, final GcSplashCompleteCallback callback) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x3A));
        TextView name = new TextView(activity);
        name.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        name.setTextColor(Color.WHITE);
        name.setTextSize(28);
        root.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Must run on the activity's UI thread, since it replaces the view tree.
        activity.setContentView(root);
        // Removes any earlier pending callback before the new one is made, so a replaced splash
        // cannot fire.
        destroy();
        // The handler is bound to the main looper, so onFinished runs on the main thread whichever
        // thread called showSplash.
        handler = new Handler(Looper.getMainLooper());
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback runs. After that, destroy does nothing, and a
                // showSplash made from inside onFinished keeps its new pending callback.
                pending = null;
                callback.onFinished();
            }
        };
        handler.postDelayed(pending, SPLASH_MILLIS);
    }

    /** Drops a splash that has not finished yet. */
    public void destroy() {
        // handler is non-null whenever pending is, since showSplash sets both together.
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
