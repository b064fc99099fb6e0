/*
 * Ad events a channel reports. GcFramework's AdResult turns reward, close and error into the
 * game's result and logs the rest.
 */
package com.bradaza.gcframework.callback;

/** A channel's ad events. */
public interface GCADChannelCallback {

    void onVideoAdLoadBegin();

    void onAdLoadSuccess();

    void onAdLoadFail(int code, String msg);

    void onAdShown();

    void onAdVideoBeginPlay();

    void onAdClicked();

    void onAdCompleted();

    void onRewarded();

    void onAdError(int code, String msg);
}
