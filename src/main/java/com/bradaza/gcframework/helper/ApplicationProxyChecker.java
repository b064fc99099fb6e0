package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/**
 * Checks that the channel the settings name is present in this build, before the application
 * proxy is handed the channel config.
 */
public class ApplicationProxyChecker {

    public boolean check() {
        JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
        if (channelConfig == null || !channelConfig.has(ConfigConstants.KEY_CHANNEL_CLASS)) {
            GCLogUtil.logError(ConfigConstants.ERROR_TAG, "no channel in the settings");
            return false;
        }
        try {
            Class.forName(channelConfig.get(ConfigConstants.KEY_CHANNEL_CLASS).getAsString());
            return true;
        } catch (ClassNotFoundException e) {
            GCLogUtil.e(ConfigConstants.ERROR_TAG, e);
            return false;
        }
    }
}
