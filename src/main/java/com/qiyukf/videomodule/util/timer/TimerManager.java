/*
 * Measures the call's duration from start using elapsedRealtime, which wall-clock changes do not
 * affect. Once a second on the main thread, it gives each listener the milliseconds since start.
 * start does nothing while a count runs; stop ends the count, and the next start resets the start
 * time.
 */
package com.qiyukf.videomodule.util.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the call's duration from the moment it starts, and tells the listeners every second.
 */
public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    private final List<TimerListener> listeners = new ArrayList<>();
    /**
     * One Runnable instance, so removeCallbacks in stop removes exactly the tick that was posted.
     */
    private final Runnable tick = this::tick;
    private Handler handler;
    private long startTime;

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    /** Starts counting; a count already running goes on. */
    public void start() {
        if (handler != null) {
            return;
        }
        // For example, a start at 5000 ms gives ticks of about 1000 and then 2000. Each tick is
        // posted after the previous one runs, so ticks may drift, but the reported time comes from
        // the clock.
        startTime = SystemClock.elapsedRealtime();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
            handler = null;
        }
    }

    private void tick() {
        long millis = SystemClock.elapsedRealtime() - startTime;
        // Iterating over a copy lets a listener remove itself in oneSecond without a
        // ConcurrentModificationException.
        for (TimerListener listener : new ArrayList<>(listeners)) {
            listener.oneSecond(millis);
        }
        // If stop ran during a listener, handler is null here and no further tick is posted.
        if (handler != null) {
            handler.postDelayed(tick, 1000);
        }
    }
}
