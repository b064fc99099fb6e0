package com.qiyukf.videomodule.util.callback;

import com.netease.lava.nertc.sdk.NERtcCallback;

/**
 * The video engine's events, as VideoManager forwards them on the main thread to the screen or
 * window that shows the call.
 */
public interface RtcEventListener extends NERtcCallback {
}
