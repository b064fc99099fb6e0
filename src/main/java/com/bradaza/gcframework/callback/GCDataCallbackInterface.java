package com.bradaza.gcframework.callback;

/** A network request's result: the reply body, or the reason the request failed. */
public interface GCDataCallbackInterface {

    void onSuccess(String data);

    void onFailed(String error);
}
