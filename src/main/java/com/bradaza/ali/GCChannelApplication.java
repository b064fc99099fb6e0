package com.bradaza.ali;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bradaza.ali.utils.GCChannelLogUtil;
import com.bradaza.gcframework.listener.IApplicationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's application proxy, named by the manifest meta-data GC_APPLICATION_PROXY_NAME: as
 * the application starts, it hands the channel config's screen orientation and ad app id to the ad
 * module, before any activity exists.
 */
public class GCChannelApplication implements IApplicationListener {

    private static final String TAG = "AliGCChannelApplication";

    @Override
    public void onProxyAttachBaseContext(Application application, Context base) {
        GCChannelLogUtil.d("attachBaseContext " + application.getPackageName());
    }

    @Override
    public void onProxyCreate(Application application, Context base, String channelConfig) {
        if (channelConfig == null) {
            GCChannelLogUtil.d("no channel config");
            return;
        }
        try {
            JSONObject config = new JSONObject(channelConfig);
            GCContent.isLandscape = Boolean.valueOf(config.getString("channel_isLandscape"));
            GCContent.gcAppId = config.getString("channel_AdAppId");
        } catch (JSONException e) {
            GCChannelLogUtil.e(TAG, e);
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        GCChannelLogUtil.d("configuration changed, orientation " + newConfig.orientation);
    }
}
