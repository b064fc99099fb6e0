/*
 * Stand-in for the real-time video engine's camera video config (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcVideoConfig {
    public int width;
    public int height;
}
