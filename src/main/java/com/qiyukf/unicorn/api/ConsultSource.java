package com.qiyukf.unicorn.api;

/**
 * Where the user asks for service from: a page's title and address, and custom information.
 */
public class ConsultSource {
    public final String sourceTitle;
    public final String sourceUrl;
    public final String custom;
    public int vipLevel;
    /** The staff group that the consultation is routed to; empty for any. */
    public String groupId;

    public ConsultSource(String sourceTitle, String sourceUrl, String custom) {
        this.sourceTitle = sourceTitle;
        this.sourceUrl = sourceUrl;
        this.custom = custom;
    }
}
