/*
 * Stand-in for the IM SDK's customer-service channel (see YsfClient).
 */
package com.qiyukf.nimlib.sdk.ysf;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface YsfService {

    /** What the service sends: messages (new or updated) and commands (JSON). */
    interface Observer {
        void onMessage(IMMessage message);

        void onCommand(String json);
    }

    void registerAttachmentParser(MsgAttachmentParser parser);

    void observe(Observer observer);

    /** Signs in to the service; a null account is an anonymous visitor. */
    void login(String appKey, String account, String data);

    void logout();

    /** Keeps the message among the session's messages and sends it. */
    void sendMessage(IMMessage message);

    /** Replaces the kept copy of the message; with notify the observer hears of it. */
    void updateMessage(IMMessage message, boolean notify);

    List<IMMessage> queryMessages(String sessionId);

    void sendCommand(String json);
}
