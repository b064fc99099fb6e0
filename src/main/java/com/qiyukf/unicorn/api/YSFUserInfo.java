package com.qiyukf.unicorn.api;

/**
 * The app's user: the id and the user's data (JSON) the service sees.
 */
public class YSFUserInfo {
    public String userId;
    public String data;
}
