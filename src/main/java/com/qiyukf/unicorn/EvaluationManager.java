package com.qiyukf.unicorn;

import android.app.AlertDialog;
import android.content.Context;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationInfo;
import com.qiyukf.unicorn.protocol.attach.notify.EvaluationAttachment;
import com.qiyukf.unicorn.session.SessionHelper;

/**
 * The SDK's own evaluation: the options of the evaluation message, and the choice sent to the
 * service, which answers with the message updated.
 */
public class EvaluationManager {

    /** Only the user's current session can be evaluated. */
    public boolean canEvaluate(String sessionId) {
        return sessionId != null && sessionId.equals(SessionHelper.getSessionId());
    }

    public void openEvaluation(Context context, final IMMessage message) {
        EvaluationInfo info = ((EvaluationAttachment) message.getAttachment()).getEvaluationInfo();
        new AlertDialog.Builder(context).setTitle(info.getTitle())
                .setItems(info.getEntryList().toArray(new String[0]), (dialog, which) ->
                        UnicornCore.getInstance().sendCommand("evaluation", "sessionId", message.getSessionId(),
                                "messageUuid", message.getUuid(), "option", which, "remark", ""))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
