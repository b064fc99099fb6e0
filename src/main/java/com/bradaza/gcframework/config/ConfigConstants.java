package com.bradaza.gcframework.config;

import android.os.Environment;

/**
 * Fixed names and values shared by the framework, its settings file and the SDK server.
 */
public final class ConfigConstants {

    public static final String ERROR_TAG = "GCError";
    public static final String LOG_TAG = "GCSDK";

    /** The server's enableLogin value that turns login off. */
    public static final String LOGIN_DISABLED = "0";
    /** The server's enableLocalLog value that turns the local log file on. */
    public static final String ENABLED = "1";

    public static final String SDK_DIR = Environment.getExternalStorageDirectory().getPath() + "/GCSDK";
    public static final String LOCAL_LOG_DIR = SDK_DIR + "/log";

    public static final String SP_SESSION = "gc_session";
    public static final String SP_SDK_CONFIG = "gc_sdk_config";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SDK_CONFIG_CACHE = "sdk_config_cache";
    /** Key of the sdk config object in the init reply. */
    public static final String KEY_SDK_CONFIG = "sdkConfig";

    public static final String SDK_EVENT_ID = "sdk_event";
    public static final String EVENT_SERVER_LIST = "server_list";
    public static final String EVENT_RESULT_SUCCESS = "success";
    public static final String EVENT_RESULT_FAILED = "failed";

    public static final String PLATFORM = "android";

    /** The settings file shipped under assets. */
    public static final String SETTINGS_FILE = "gc_config.json";
    /** Key, in the channel config, of the channel class the framework creates. */
    public static final String KEY_CHANNEL_CLASS = "channel_className";

    private ConfigConstants() {
    }
}
