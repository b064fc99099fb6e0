/*
 * makePublicParams builds the JSON object that each controller starts a request from. It fills it
 * from GCGlobalConfig, the stored device id and the current time, and subclasses then add their
 * own properties.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.IdHelper;
import com.google.gson.JsonObject;

/**
 * Base of the controllers.
 */
public class GCBaseController {

    /** The parameters every request to the SDK server carries. */
    protected JsonObject makePublicParams() {
        GCGlobalConfig config = GCGlobalConfig.getInstance();
        JsonObject params = new JsonObject();
        params.addProperty("gameId", config.getGameId());
        params.addProperty("channelId", config.getChannelId());
        params.addProperty("sessionId", config.getGcSessionId());
        // IdHelper creates and stores the id on first use, so building params can write
        // preferences.
        params.addProperty("deviceId", IdHelper.getUniqueId());
        params.addProperty("platform", ConfigConstants.PLATFORM);
        // Milliseconds since the epoch, taken when the params are built rather than when the
        // request is sent.
        params.addProperty("time", System.currentTimeMillis());
        return params;
    }
}
