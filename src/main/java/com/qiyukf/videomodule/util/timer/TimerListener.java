package com.qiyukf.videomodule.util.timer;

/**
 * Told every second how long the call has lasted, on the main thread.
 */
public interface TimerListener {
    void oneSecond(long millis);
}
