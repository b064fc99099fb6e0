package com.bradaza.gcframework.callback;

public interface GCChannelLoginCallback {

    /** data is the channel's login data as JSON; uid and userName may be null. */
    void onSuccess(String uid, String userName, String data);

    void onFailed(String result);
}
