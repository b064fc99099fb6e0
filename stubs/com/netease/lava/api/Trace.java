/*
 * Stand-in for the real-time video engine's log (see NERtcEx).
 */
package com.netease.lava.api;

import android.util.Log;

public final class Trace {

    private Trace() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
