/*
 * Serialises the params object to compact JSON and POSTs it through HttpRequester. The callback
 * therefore runs on HttpRequester's worker thread.
 */
package com.bradaza.gcframework.net;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.google.gson.JsonObject;

/**
 * Posts a request's parameters, as JSON, to the given URL.
 */
public class RequestSender {

    private static final RequestSender INSTANCE = new RequestSender();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    public void sendRequest(String url, JsonObject params, GCDataCallbackInterface callback) {
        HttpRequester.getInstance().post(url, params.toString(), callback);
    }
}
