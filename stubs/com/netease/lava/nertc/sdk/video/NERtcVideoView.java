/*
 * Stand-in for the real-time video engine's surface render view (see NERtcEx); it shows nothing.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NERtcVideoView extends SurfaceView implements IVideoRender {

    private int scalingType;

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }
}
