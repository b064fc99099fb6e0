/*
 * Stand-in for the IM SDK's message builder (see YsfClient): messages the user's side sends.
 */
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static IMMessage createCustomMessage(String sessionId, MsgAttachment attachment) {
        return create(UUID.randomUUID().toString(), sessionId, attachment, MsgDirectionEnum.Out);
    }

    /** A message with the given id and direction, as the client rebuilds received ones. */
    public static IMMessage create(final String uuid, final String sessionId, final MsgAttachment attachment,
                                   final MsgDirectionEnum direct) {
        return new IMMessage() {
            private MsgStatusEnum status = direct == MsgDirectionEnum.Out ? MsgStatusEnum.sending : MsgStatusEnum.success;

            @Override
            public String getUuid() {
                return uuid;
            }

            @Override
            public String getSessionId() {
                return sessionId;
            }

            @Override
            public MsgAttachment getAttachment() {
                return attachment;
            }

            @Override
            public MsgDirectionEnum getDirect() {
                return direct;
            }

            @Override
            public MsgStatusEnum getStatus() {
                return status;
            }

            @Override
            public void setStatus(MsgStatusEnum status) {
                this.status = status;
            }
        };
    }
}
