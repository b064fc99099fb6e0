package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer-service message's content: a JSON object whose "cmd" is its type. Subclasses read
 * and write their fields in it.
 */
public abstract class YsfAttachmentBase implements MsgAttachment {

    public static final int QUEUE_CANCEL = 90;
    public static final int EVALUATION = 91;
    public static final int WORKSHEET_SUBMIT = 92;
    public static final int INQUIRY_FORM = 93;

    protected final JSONObject data;

    protected YsfAttachmentBase(int cmd) {
        data = new JSONObject();
        put("cmd", cmd);
    }

    protected YsfAttachmentBase(JSONObject data) {
        this.data = data;
    }

    protected final void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toJson(boolean send) {
        return data.toString();
    }
}
