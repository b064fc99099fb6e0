/*
 * Stand-in for the real-time video engine's network quality of a user (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.stats;

public class NERtcNetworkQualityInfo {
    public long userId;
    public int upStatus;
}
