/*
 * Stand-in for the real-time video engine's render target (see NERtcEx): both render views are one.
 */
package com.netease.lava.nertc.sdk.video;

public interface IVideoRender {
    void setScalingType(int scalingType);
}
