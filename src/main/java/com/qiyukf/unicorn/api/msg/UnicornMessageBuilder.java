/*
 * Wraps the IM client's MessageBuilder so a custom message carrying an SDK attachment can be made
 * for a session id.
 */
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;

/**
 * Builds the messages the user's side sends.
 */
public final class UnicornMessageBuilder {

    private UnicornMessageBuilder() {
    }

    public static IMMessage buildCustomMessage(String sessionId, YsfAttachmentBase attachment) {
        return MessageBuilder.createCustomMessage(sessionId, attachment);
    }
}
