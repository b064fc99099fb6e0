package com.bradaza.gcframework.callback;

/** The game's callback: each result is a string built by ResultBuilder. */
public interface GCInterfaceCallback {

    void onSuccess(String result);

    void onFailed(String result);

    void onCancel(String result);
}
