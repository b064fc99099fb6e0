package com.bradaza.gcframework.api;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.net.HttpRequester;
import com.google.gson.JsonObject;

/**
 * An endpoint of the SDK server, whose base URL comes from the settings.
 */
public abstract class GCBaseApi {

    protected abstract String path();

    public void request(JsonObject params, GCDataCallbackInterface callback) {
        HttpRequester.getInstance().post(GCGlobalConfig.getInstance().getSdkServerUrl() + path(),
                params.toString(), callback);
    }
}
