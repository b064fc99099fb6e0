/*
 * Builds the typed attachment for a received message's JSON text. The text is parsed once, its
 * "cmd" number picks the attachment class, and that class is given the parsed object itself to
 * read its fields from. Text that is not a JSON object, or a cmd with no matching class, yields
 * null rather than an exception.
 */
package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.unicorn.protocol.attach.event.QueueCancelAttachment;
import com.qiyukf.unicorn.protocol.attach.form.InquiryFormAttachment;
import com.qiyukf.unicorn.protocol.attach.notify.EvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.notify.WorksheetSubmitAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a received message's JSON into its attachment, by its "cmd".
 */
public class AttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        // optInt gives 0 when "cmd" is absent or not a number, which matches no case and falls to
        // the null default.
        switch (data.optInt("cmd")) {
            case YsfAttachmentBase.QUEUE_CANCEL:
                return new QueueCancelAttachment(data);
            case YsfAttachmentBase.EVALUATION:
                return new EvaluationAttachment(data);
            case YsfAttachmentBase.WORKSHEET_SUBMIT:
                return new WorksheetSubmitAttachment(data);
            case YsfAttachmentBase.INQUIRY_FORM:
                return new InquiryFormAttachment(data);
            default:
                return null;
        }
    }
}
