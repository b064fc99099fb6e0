package com.qiyukf.unicorn.api.event;

/**
 * A host app's handling of an event.
 */
public interface UnicornEventBase {
}
