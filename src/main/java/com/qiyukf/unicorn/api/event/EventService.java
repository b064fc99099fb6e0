package com.qiyukf.unicorn.api.event;

import com.qiyukf.unicorn.UnicornCore;

/**
 * Session actions the host app or the SDK's screens take.
 */
public final class EventService {

    private EventService() {
    }

    /** Closes the service session, giving the reason. */
    public static void closeSession(String sessionId, String reason) {
        UnicornCore.getInstance().sendCommand("close_session", "sessionId", sessionId, "reason", reason);
    }
}
