/*
 * A channel's success, failure or cancel, each carrying the channel's result string.
 */
package com.bradaza.gcframework.callback;

public interface GCChannelCallback {

    void onSuccess(String result);

    void onFailed(String result);

    void onCancel(String result);
}
