/*
 * Stand-in for the real-time video engine's encoder settings (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcEncodeConfig {

    public enum NERtcVideoFrameRate {
        FRAME_RATE_FPS_15
    }
}
