package com.bradaza.gcframework.net;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gclibs.gcson.JsonObject;

/**
 * Sends a redeem request to the redeem URL of the SDK server's config.
 */
public class RequestSender {

    private static final RequestSender INSTANCE = new RequestSender();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    public void sendRequest(JsonObject params, GCDataCallbackInterface callback) {
        HttpRequester.getInstance().post(GCGlobalConfig.getInstance().getGCSdkConfigBean().getRedeemCodeUrl(),
                params.toString(), callback);
    }
}
