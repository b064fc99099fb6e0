/*
 * Stand-in for the real-time video engine's statistics observer (see NERtcEx).
 */
package com.netease.lava.nertc.sdk.stats;

public interface NERtcStatsObserver {

    void onRtcStats(NERtcStats stats);

    void onLocalAudioStats(NERtcAudioSendStats stats);

    void onRemoteAudioStats(NERtcAudioRecvStats[] stats);

    void onLocalVideoStats(NERtcVideoSendStats stats);

    void onRemoteVideoStats(NERtcVideoRecvStats[] stats);

    void onNetworkQuality(NERtcNetworkQualityInfo[] infos);
}
