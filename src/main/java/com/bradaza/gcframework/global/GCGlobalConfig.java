/*
 * Holds process-wide SDK state in one replaceable instance. init reads gameId, channelId,
 * sdkServerUrl, showSplash and channelConfig from the settings asset into a fresh object. It then
 * swaps that object in and resets the game and user singletons, so a reference taken from
 * getInstance() before init still points at the old state. The other fields are set later through
 * setters. The server config falls back first to the preference cache and then to an empty bean.
 */
package com.bradaza.gcframework.global;

import android.app.Activity;
import android.content.Context;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.AppUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.SpUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide SDK state: the settings shipped under assets, the channels, the game's activity,
 * the session and the SDK server's config.
 */
public class GCGlobalConfig {

    /**
     * Not final, because init replaces it. Callers should call getInstance() each time rather than
     * keep the result.
     */
    private static GCGlobalConfig instance = new GCGlobalConfig();

    /**
     * LinkedHashMap keeps channels in the order they were put. getGCChannelBaseAccessList hands
     * out this map itself, so callers add to it and read it directly.
     */
    private final Map<String, GCChannelBaseAccess> channels = new LinkedHashMap<>();
    private JsonObject channelConfig;
    private String gameId;
    private String channelId;
    private String sdkServerUrl;
    private boolean showSplash;
    /**
     * Changed only through setIsInitStatus. init does not set it, so a fresh instance starts
     * false.
     */
    private boolean isInitStatus;
    private GCSdkConfigBean sdkConfigBean;
    private Activity activityContext;
    private String gcSessionId;

    public static GCGlobalConfig getInstance() {
        return instance;
    }

    /**
     * Starts the process state afresh from the settings file: the application calls it once, as
     * the process starts.
     */
    public static void init(Context context) {
        AppUtil.init(context);
        // Built apart from the live instance, so the swap below happens only after loading. On an
        // IOException this object keeps null strings and a false showSplash but is still
        // installed. A missing field makes get return null and throws past the catch, which takes
        // only IOException, so the old instance stays in place.
        GCGlobalConfig config = new GCGlobalConfig();
        try (Reader reader = new InputStreamReader(context.getAssets().open(ConfigConstants.SETTINGS_FILE),
                StandardCharsets.UTF_8)) {
            // Uses the Gson object directly, so a malformed file throws Gson's parse exception
            // instead of giving null.
            JsonObject settings = GsonHelper.getGson().fromJson(reader, JsonObject.class);
            config.gameId = settings.get("gameId").getAsString();
            config.channelId = settings.get("channelId").getAsString();
            config.sdkServerUrl = settings.get("sdkServerUrl").getAsString();
            config.showSplash = settings.get("showSplash").getAsBoolean();
            config.channelConfig = settings.getAsJsonObject("channelConfig");
        } catch (IOException e) {
            GCLogUtil.e(ConfigConstants.ERROR_TAG, e);
        }
        instance = config;
        // Resets game and user state along with the config, through their package-private instance
        // fields.
        GCGlobalGame.instance = new GCGlobalGame();
        GCGlobalUser.instance = new GCGlobalUser();
    }

    public JsonObject getChannelConfig() {
        return channelConfig;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSdkServerUrl() {
        return sdkServerUrl;
    }

    public boolean isShowSplash() {
        return showSplash;
    }

    public boolean getIsInitStatus() {
        return isInitStatus;
    }

    public void setIsInitStatus(boolean isInitStatus) {
        this.isInitStatus = isInitStatus;
    }

    /**
     * The server's config from the last successful init. Before one, the copy cached by an earlier
     * run, or an empty config.
     */
    public GCSdkConfigBean getGCSdkConfigBean() {
        // Loaded lazily: the first read with no bean set loads the cached JSON. Later reads return
        // the same object until setGCSdkConfigBean replaces it.
        if (sdkConfigBean == null) {
            String cached = SpUtil.getInstance(ConfigConstants.SP_SDK_CONFIG).get(ConfigConstants.KEY_SDK_CONFIG_CACHE);
            // GsonHelper gives null for a cache that does not parse. In that case the field stays
            // null, this call returns null, and the next call tries the cache again.
            sdkConfigBean = cached == null ? new GCSdkConfigBean()
                    : GsonHelper.getInstance().fromJson(cached, GCSdkConfigBean.class);
        }
        return sdkConfigBean;
    }

    public void setGCSdkConfigBean(GCSdkConfigBean sdkConfigBean) {
        this.sdkConfigBean = sdkConfigBean;
    }

    /** The channels, keyed by their channel type. */
    public Map<String, GCChannelBaseAccess> getGCChannelBaseAccessList() {
        return channels;
    }

    public Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public String getGcSessionId() {
        return gcSessionId;
    }

    public void setGcSessionId(String gcSessionId) {
        this.gcSessionId = gcSessionId;
    }
}
