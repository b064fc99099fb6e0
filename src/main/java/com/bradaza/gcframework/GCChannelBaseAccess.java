package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCADChannelCallback;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.bradaza.gcframework.utils.GCLogUtil;

import java.util.Collections;
import java.util.List;

/**
 * Base of a channel adapter: the framework hands each job and the game activity's lifecycle to it.
 * A channel reports its results as RETURN_MSG strings.
 */
public abstract class GCChannelBaseAccess {

    /** A channel result: code (0 success, 1 failure, 2 cancel, 3 parameter error) and message. */
    protected static final String RETURN_MSG = "{\"code\":%d,\"msg\":\"%s\"}";
    /** Channel data as one key and value. */
    protected static final String RETURN_DATA = "{\"%s\":\"%s\"}";
    protected static final String CHANNEL_LOG_TAG = "GCChannel";

    public abstract void channelInit(Activity activity, String channelConfig, GCChannelCallback initCallback);

    public abstract void channelLogin(Activity activity, GCChannelLoginCallback loginCallback);

    public abstract void channelLogout(Activity activity, GCChannelLogoutCalback logoutCallback);

    public abstract void channelExit(Activity activity, GCChannelLogoutCalback exitCallback);

    public abstract void channelPayment(Activity activity, String orderId, String notifyUrl, String productId, int price,
                                        String productName, String productDes, String orderJSON, GCChannelPayCallback payCallback);

    public abstract void channelSubmitExtendData(String event, String data);

    public abstract void showAd(Activity activity, String adType, String adID, String adParams, GCADChannelCallback callback);

    public abstract void channelSetFloatAccountChangeCallback(GCChannelLoginCallback floatLoginCallback);

    public abstract void channelSetFloatLogoutCallback(GCChannelLogoutCalback floatLogoutCallback);

    public abstract String getChannelType();

    /** The runtime permissions the channel needs before its init. */
    protected List<String> getNecessaryPermissions() {
        return Collections.emptyList();
    }

    /** Opens the channel's user center; a channel without one only logs. */
    public void userCenter(Activity activity) {
        GCLogUtil.debug(CHANNEL_LOG_TAG, getChannelType() + " has no user center");
    }

    /** Shares through the channel; a channel that cannot share reports a failure. */
    public void share(Activity activity, String targetUrl, String imagePath, String title, String description,
                      String extInfo, GCChannelCallback callback) {
        callback.onFailed(String.format(RETURN_MSG, 1, "C: 渠道不支持分享"));
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
