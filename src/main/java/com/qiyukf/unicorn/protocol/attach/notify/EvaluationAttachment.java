package com.qiyukf.unicorn.protocol.attach.notify;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationInfo;

import org.json.JSONObject;

/**
 * "Please evaluate" for a service session, and how it has been evaluated so far.
 */
public class EvaluationAttachment extends YsfAttachmentBase {

    public EvaluationAttachment(JSONObject data) {
        super(data);
    }

    public EvaluationInfo getEvaluationInfo() {
        return new EvaluationInfo(data.optJSONObject("evaluationInfo"));
    }

    public String getContent() {
        return data.optString("content");
    }

    /** 0 when the session cannot be evaluated. */
    public int getEvaluationStatus() {
        return data.optInt("evaluationStatus");
    }

    public boolean isEvaluated() {
        return data.optBoolean("evaluated");
    }

    public boolean isModifiable() {
        return data.optBoolean("modifiable");
    }

    public int getEvaluationTimes() {
        return data.optInt("evaluationTimes");
    }

    public boolean isEvaluationClosed() {
        return data.optBoolean("evaluationClosed");
    }

    /** The service session evaluated. */
    public long getSessionId() {
        return data.optLong("sessionId");
    }

    public String getLastRemark() {
        return data.optString("lastRemark");
    }

    /** The option last chosen, -1 for none. */
    public int getLastSource() {
        return data.optInt("lastSource", -1);
    }
}
