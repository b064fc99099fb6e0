package com.qiyukf.unicorn.api.event;

/**
 * The host app's handling of the events the service sends.
 */
public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
