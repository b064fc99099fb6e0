package com.qiyukf.unicorn.session;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.unicorn.UnicornCore;

/**
 * The user's service session.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    public static String getSessionId() {
        return UnicornCore.getInstance().getSessionId();
    }

    /** Keeps the message among the session's messages and sends it to the service. */
    public static void saveMessage(IMMessage message) {
        NIMClient.getService(YsfService.class).sendMessage(message);
    }
}
