/*
 * Stand-in for the real-time video engine's screen-capture config (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcScreenConfig {
    public int videoProfile;
    public NERtcEncodeConfig.NERtcVideoFrameRate frameRate;
}
