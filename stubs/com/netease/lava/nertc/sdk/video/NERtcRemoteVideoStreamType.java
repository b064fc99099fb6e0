/*
 * Stand-in for the real-time video engine's remote stream qualities (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.video;

public enum NERtcRemoteVideoStreamType {
    kNERtcRemoteVideoStreamTypeHigh
}
