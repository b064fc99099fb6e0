/*
 * Watches one activity's lifecycle and window focus and, after the activity is paused or loses
 * focus and then comes back resumed and focused, polls the Unity player's views for a visible
 * Unity child that listens for PixelCopy results and has a background. Once that view and a valid,
 * non-empty SurfaceView are both found, one pixel is copied from the surface to prove it can be
 * read, and then UnityPlayer's declared hidePreservedContent method is called through reflection.
 * The pending, resumed and disabled flags gate every step, and generation makes results from
 * earlier schedules be ignored. Checks and PixelCopy results run on a main-looper handler.
 */
package xyz.fenvifen.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

/** Clears Unity's preserved content once the activity is back in the foreground. */
public final class BradaZaPreservedContentRecovery implements
        Application.ActivityLifecycleCallbacks,
        ViewTreeObserver.OnWindowFocusChangeListener {
    private static final String TAG = "BradaZaScreenRecovery";

    private final Activity activity;
    private final UnityPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance lets removeCallbacks in cancel drop every posted check at once.
     */
    private final Runnable check = this::checkPreservedContent;

    private boolean pending;
    private boolean resumed;
    private boolean disabled;
    /**
     * Bumped by each cancel, so a PixelCopy result captured under an older value is ignored.
     */
    private int generation;
    /**
     * Checks left in the current schedule. schedule sets it to 8 and each check is 250 ms after
     * the previous one, so a schedule gives up after about 2 seconds.
     */
    private int attempts;

    private BradaZaPreservedContentRecovery(Activity activity, UnityPlayer player) {
        this.activity = activity;
        this.player = player;
        // The instance stays alive only through these two registrations, since install keeps no
        // reference to it.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowFocusChangeListener(this);
    }

    /** Installs the recovery hooks for the given activity. */
    public static void install(Activity activity, UnityPlayer player) {
        // PixelCopy.request for a SurfaceView needs API 24, so older devices get no hooks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && player != null) {
            new BradaZaPreservedContentRecovery(activity, player);
        }
    }

    /**
     * pending starts false, so nothing runs until the first pause or focus loss has been seen.
     */
    private boolean canRecover() {
        return !disabled && pending && resumed && !activity.isFinishing()
                && !activity.isDestroyed() && activity.hasWindowFocus() && player.isShown();
    }

    private void cancel() {
        generation++;
        handler.removeCallbacks(check);
    }

    private void schedule() {
        // Cancelling first means overlapping resume and focus events leave a single queued check
        // with a fresh budget.
        cancel();
        if (!canRecover()) return;
        attempts = 8;
        handler.postDelayed(check, 250);
    }

    private View findPreservedContent() {
        // Only direct children of the player are checked, and the first match is returned.
        for (int i = 0; i < player.getChildCount(); i++) {
            View candidate = player.getChildAt(i);
            if (candidate instanceof PixelCopy.OnPixelCopyFinishedListener
                    && candidate.getClass().getName().startsWith("com.unity3d.player.")
                    && candidate.getVisibility() == View.VISIBLE
                    && candidate.getBackground() != null) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the view itself or the first SurfaceView found among its
     * descendants.
     */
    private SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView surface = findSurface(group.getChildAt(i));
                if (surface != null) return surface;
            }
        }
        return null;
    }

    private void retry() {
        // attempts is not reset here, so retries stop once the budget set by schedule is used up.
        if (canRecover() && attempts > 0) handler.postDelayed(check, 250);
    }

    private void checkPreservedContent() {
        // Post-decrement: with attempts at 1 this check runs and leaves 0, and the next check
        // returns at once.
        if (!canRecover() || attempts-- <= 0) return;
        View preserved = findPreservedContent();
        SurfaceView surface = findSurface(player);
        if (preserved == null || surface == null || !surface.isShown()
                || surface.getWidth() == 0 || surface.getHeight() == 0
                || !surface.getHolder().getSurface().isValid()) {
            retry();
            return;
        }

        // Captured so the callback can tell whether cancel ran while the copy was in flight.
        int requestGeneration = generation;
        // A 1x1 target is enough because only the copy result code is used, never the pixel.
        Bitmap target = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(surface, target, result -> {
                // Freed first because the copied pixel is never read.
                target.recycle();
                if (requestGeneration != generation || !canRecover()) return;
                // Only clear when the surface could be read and the same
                // preserved-content view is still attached.
                if (result != PixelCopy.SUCCESS
                        || findPreservedContent() != preserved) {
                    retry();
                    return;
                }
                try {
                    Method hide = UnityPlayer.class
                            .getDeclaredMethod("hidePreservedContent");
                    hide.setAccessible(true);
                    hide.invoke(player);
                    // Clearing pending stops further scheduling until the next pause or focus
                    // loss.
                    pending = false;
                    Log.i(TAG, "Cleared preserved Unity content after foreground recovery");
                } catch (Exception e) {
                    // Any reflection failure turns recovery off for good for this activity.
                    disabled = true;
                    Log.w(TAG, "Unity preserved-content API unavailable; recovery disabled", e);
                }
            }, handler);
        } catch (IllegalArgumentException e) {
            // No callback will come for a rejected request, so the bitmap is freed here instead.
            target.recycle();
            retry();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) schedule();
        else {
            // Losing focus marks content as needing recovery and drops any queued check.
            pending = true;
            cancel();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != this.activity) return;
        resumed = true;
        schedule();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != this.activity) return;
        resumed = false;
        // Pausing also marks recovery as needed, while stopping only clears resumed.
        pending = true;
        cancel();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != this.activity) return;
        resumed = false;
        cancel();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != this.activity) return;
        // Disabled first so a callback or check that still arrives does nothing.
        disabled = true;
        cancel();
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        ViewTreeObserver observer = this.activity.getWindow().getDecorView().getViewTreeObserver();
        // Removing a listener from an observer that is no longer alive throws, hence the check.
        if (observer.isAlive()) {
            observer.removeOnWindowFocusChangeListener(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
