/*
 * A channel's payment result; a success also carries the paid order's id.
 */
package com.bradaza.gcframework.callback;

public interface GCChannelPayCallback {

    void onSuccess(String orderId, String result);

    void onFailed(String result);

    void onCancel(String result);
}
