package com.qiyukf.unicorn.api.event;

/**
 * Given each event type the service sends; may return the handling for it.
 */
public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}
