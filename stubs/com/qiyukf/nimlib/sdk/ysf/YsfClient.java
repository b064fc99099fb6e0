/*
 * Stand-in for the IM SDK's client (the IM SDK is not served): it keeps the session's messages on
 * the phone and talks, in-process, to the customer-service server stand-in that is running, if any.
 */
package com.qiyukf.nimlib.sdk.ysf;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import standin.ServiceServer;

public final class YsfClient implements YsfService, ServiceServer.Client {

    private static final YsfClient CLIENT = new YsfClient();

    private final List<IMMessage> messages = new ArrayList<>();
    private MsgAttachmentParser parser;
    private Observer observer;

    public static YsfClient get() {
        return CLIENT;
    }

    @Override
    public void registerAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public void observe(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void login(String appKey, String account, String data) {
        ServiceServer server = ServiceServer.running();
        if (server != null) {
            server.login(this, appKey, account, data);
        }
    }

    @Override
    public void logout() {
        ServiceServer server = ServiceServer.running();
        if (server != null) {
            server.logout();
        }
    }

    @Override
    public void sendMessage(IMMessage message) {
        messages.add(message);
        ServiceServer server = ServiceServer.running();
        if (server != null) {
            server.receiveMessage(message.getSessionId(), message.getUuid(), message.getAttachment().toJson(true));
        }
    }

    @Override
    public void updateMessage(IMMessage message, boolean notify) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getUuid().equals(message.getUuid())) {
                messages.set(i, message);
            }
        }
        if (notify && observer != null) {
            observer.onMessage(message);
        }
    }

    @Override
    public List<IMMessage> queryMessages(String sessionId) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage message : messages) {
            if (message.getSessionId().equals(sessionId)) {
                found.add(message);
            }
        }
        return found;
    }

    @Override
    public void sendCommand(String json) {
        ServiceServer server = ServiceServer.running();
        if (server != null) {
            server.receiveCommand(json);
        }
    }

    @Override
    public void deliverMessage(String sessionId, String uuid, String attachmentJson, boolean fromUser) {
        IMMessage message = MessageBuilder.create(uuid, sessionId, parser.parse(attachmentJson),
                fromUser ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        boolean known = false;
        for (IMMessage kept : messages) {
            known |= kept.getUuid().equals(uuid);
        }
        if (known) {
            updateMessage(message, false);
        } else {
            messages.add(message);
        }
        if (observer != null) {
            observer.onMessage(message);
        }
    }

    @Override
    public void deliverCommand(String json) {
        if (observer != null) {
            observer.onCommand(json);
        }
    }
}
