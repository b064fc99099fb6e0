package com.bradaza.gcframework.callback;

/** A channel's logout or exit result. */
public interface GCChannelLogoutCalback {

    void onSuccess(String result);

    void onFailed(String result);

    void onCancel(String result);
}
