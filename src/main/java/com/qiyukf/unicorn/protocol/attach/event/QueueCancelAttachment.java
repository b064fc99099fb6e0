/*
 * Reads a queue notice received as JSON: its text and whether the leave-queue button has been
 * used. setCancelled writes the flag back into the same JSON object, so toJson carries it.
 */
package com.qiyukf.unicorn.protocol.attach.event;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;

import org.json.JSONObject;

/**
 * "You are queued", with a button that leaves the queue once.
 */
public class QueueCancelAttachment extends YsfAttachmentBase {

    public QueueCancelAttachment(JSONObject data) {
        super(data);
    }

    public String getContent() {
        return data.optString("content");
    }

    public boolean isCancelled() {
        return data.optBoolean("cancelled");
    }

    public void setCancelled(boolean cancelled) {
        put("cancelled", cancelled);
    }
}
