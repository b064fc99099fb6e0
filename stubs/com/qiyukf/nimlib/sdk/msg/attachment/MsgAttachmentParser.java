/*
 * Stand-in for the IM SDK's hook that turns received JSON into the app's attachments (see YsfClient).
 */
package com.qiyukf.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
