/*
 * Holds the sdk config from the init reply, read only through getters. Every value, the flags too,
 * is a string.
 */
package com.bradaza.gcframework.bean;

/**
 * The SDK config the server returns at init.
 */
public class GCSdkConfigBean {

    /**
     * Compared as text: ConfigConstants.LOGIN_DISABLED, "0", turns login off.
     */
    private String enableLogin;
    private String loginDisableMsg;
    private String cpExtra;
    /**
     * Compared as text: ConfigConstants.ENABLED, "1", turns the local log file on.
     */
    private String enableLocalLog;
    private String redeemCodeUrl;
    private String backupServerUrl;
    private String serverUrl;
    private String questionUrl;

    public String getEnableLogin() {
        return enableLogin;
    }

    public String getLoginDisableMsg() {
        return loginDisableMsg;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public String getEnableLocalLog() {
        return enableLocalLog;
    }

    public String getRedeemCodeUrl() {
        return redeemCodeUrl;
    }

    public String getBackupServerUrl() {
        return backupServerUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }
}
