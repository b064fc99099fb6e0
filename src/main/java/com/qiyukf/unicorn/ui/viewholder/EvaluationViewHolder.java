/*
 * Binds an evaluation-request message. The text shows the attachment content. The action button's
 * visibility, label, colour and enabled state come from the attachment's status flags. A click
 * first checks the evaluation manager and a time window measured from a time stored for the
 * session. It then either hands an EvaluationOpenEntry to the host's evaluation listener (page
 * type 2) or lets the evaluation manager open its own evaluation screen. bindContentView must run
 * before any click, because onContentClick reads the fields it sets.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.qiyukf.unicorn.EvaluationCustomizer;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;
import com.qiyukf.unicorn.config.ThemeConfig;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationInfo;
import com.qiyukf.unicorn.protocol.attach.notify.EvaluationAttachment;
import com.qiyukf.unicorn.storage.UnicornPreferences;
import com.qiyukf.unicorn.theme.ThemeDrawables;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.util.MessageTextHelper;
import com.qiyukf.unicorn.util.ToastUtil;

public class EvaluationViewHolder extends ButtonViewHolderBase {

    private EvaluationAttachment evaluationAttachment;

    private EvaluationInfo evaluationInfo;

    @Override
    protected void bindContentView() {
        super.bindContentView();
        // Both fields are cached here for onContentClick, which reads the session id, page type,
        // timeout and entry data from them.
        evaluationAttachment = (EvaluationAttachment) message.getAttachment();
        evaluationInfo = evaluationAttachment.getEvaluationInfo();
        int contentMaxWidth = (int) context.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
        MessageTextHelper.setText(contentText, evaluationAttachment.getContent().toString(), contentMaxWidth, message.getSessionId());

        // Status 0 hides the button and divider, and any other status shows them. The evaluated
        // branch below can only hide them again, so an evaluated message with status 0 stays
        // hidden even when it is modifiable.
        if (evaluationAttachment.getEvaluationStatus() == 0) {
            actionButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }

        // Label choice: evaluated gives the modify text, an evaluation count above zero gives
        // evaluate-again, and otherwise the button gets the first-time style with white text.
        if (evaluationAttachment.isEvaluated()) {
            if (!evaluationAttachment.isModifiable()) {
                actionButton.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
            }
            actionButton.setText(context.getString(R.string.ysf_evaluation_modify));
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            actionButton.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else if (evaluationAttachment.getEvaluationTimes() > 0) {
            actionButton.setText(context.getString(R.string.ysf_again_evaluation));
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            actionButton.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else {
            // With a theme enabled, the background is built from the theme colour instead of the
            // fixed first-time drawable.
            if (ThemeManager.getInstance().isThemeEnabled()) {
                ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
                actionButton.setBackgroundDrawable(ThemeDrawables.createButtonBackground(themeConfig.getThemeColor()));
            } else {
                actionButton.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
            }
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_white));
            actionButton.setText(R.string.ysf_immediately_evaluation);
        }

        // This runs last so that a closed evaluation overrides the text and colour chosen above.
        // The explicit enable in the else branch resets a reused holder that was disabled before.
        if (evaluationAttachment.isEvaluationClosed()) {
            actionButton.setEnabled(false);
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            actionButton.setText(R.string.ysf_already_evaluation_str);
        } else {
            actionButton.setEnabled(true);
        }
    }

    @Override
    protected final void onContentClick() {
        // The evaluation manager's check for this session comes first, and a refusal ends the
        // click without any message.
        if (!UnicornCore.getInstance().getEvaluationManager().canEvaluate(message.getSessionId())) {
            return;
        }

        // evaluating is only allowed within the configured number of minutes
        long lastActiveTime = UnicornPreferences.getEvaluationTime(String.valueOf(evaluationAttachment.getSessionId()));
        // A stored time of 0 means none was saved, and it always passes. Otherwise the click must
        // come before the stored time plus the timeout. For example, 30 minutes gives 60 * 1000 *
        // 30 = 1,800,000 ms after the stored time.
        boolean isValid = lastActiveTime == 0 || System.currentTimeMillis() < lastActiveTime + 60 * 1000 * evaluationInfo.getTimeoutMinutes();
        if (!isValid) {
            ToastUtil.showToast(R.string.ysf_evaluation_time_out);
            return;
        }

        // page type 2: the evaluation is shown by a page of the host app
        if (evaluationInfo.getPageType() == 2) {

            if (EvaluationCustomizer.getInstance().getEvaluationHandler() != null) {
                EvaluationCustomizer.getInstance();
                return;
            }

            if (EvaluationApi.getInstance().getOnEvaluationEventListener() != null) {
                EvaluationApi.OnEvaluationEventListener eventListener = EvaluationApi.getInstance().getOnEvaluationEventListener();

                // The entry copies the evaluation options and the last remark and source. Exchange
                // takes the message's session id, while sessionId takes the attachment's own
                // session id.
                EvaluationOpenEntry entry = new EvaluationOpenEntry();
                entry.setEvaluationEntryList(evaluationAttachment.getEvaluationInfo().getEntryList());
                entry.setExchange(message.getSessionId());
                entry.setLastRemark(evaluationAttachment.getLastRemark());
                entry.setLastSource(evaluationAttachment.getLastSource());
                entry.setSessionId(evaluationAttachment.getSessionId());
                entry.setTitle(evaluationAttachment.getEvaluationInfo().getTitle());
                entry.setType(evaluationAttachment.getEvaluationInfo().getType());
                entry.setResolvedEnabled(evaluationAttachment.getEvaluationInfo().isResolvedEnabled());
                entry.setResolvedRequired(evaluationAttachment.getEvaluationInfo().isResolvedRequired());
                eventListener.onEvaluationMessageClick(entry, context);
            } else {
                // Page type 2 with no listener registered only shows a long toast.
                ToastUtil.showLongToast(R.string.ysf_custom_evaluation_page);
            }

        } else {
            // Any other page type opens the built-in evaluation through the manager, which gets
            // the context and the whole message.
            UnicornCore.getInstance().getEvaluationManager().openEvaluation(context, message);
        }
    }
}
