/*
 * Stand-in for the real-time video engine's texture render view (see NERtcEx); it shows nothing.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class NERtcTextureView extends TextureView implements IVideoRender {

    private int scalingType;

    public NERtcTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }
}
