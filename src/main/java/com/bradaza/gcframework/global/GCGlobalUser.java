/*
 * Holds the gcOpenid and gcUserName from the last successful login verification. Both are null
 * until then, and again after GCGlobalConfig.init replaces the instance.
 */
package com.bradaza.gcframework.global;

/**
 * The signed-in user, as the SDK server knows it.
 */
public class GCGlobalUser {

    static GCGlobalUser instance = new GCGlobalUser();

    private String gcOpenid;
    private String gcUserName;

    public static GCGlobalUser getInstance() {
        return instance;
    }

    public String getGcOpenid() {
        return gcOpenid;
    }

    public String getGcUserName() {
        return gcUserName;
    }

    /**
     * GCLoginController passes both values from the same reply's data.
     */
    public void setUser(String gcOpenid, String gcUserName) {
        this.gcOpenid = gcOpenid;
        this.gcUserName = gcUserName;
    }
}
