/*
 * Stand-in for the IM SDK's custom-message content (see YsfClient): it travels as JSON.
 */
package com.qiyukf.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
