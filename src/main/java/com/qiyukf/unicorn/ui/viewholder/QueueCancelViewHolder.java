/*
 * Renders a queue message whose button lets the user leave the queue. A click marks the attachment
 * cancelled, tells the adapter's event listener to quit the queue and stores the updated message,
 * so a later bind shows the button disabled.
 */
package com.qiyukf.unicorn.ui.viewholder;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.event.QueueCancelAttachment;
import com.qiyukf.unicorn.util.MessageTextHelper;
import com.qiyukf.unicorn.util.ScreenUtil;

public class QueueCancelViewHolder extends ButtonViewHolderBase {

    private QueueCancelAttachment queueAttachment;

    @Override
    protected final void onContentClick() {
        // The click does nothing once the attachment is cancelled, or when the adapter has no
        // event listener.
        if (!queueAttachment.isCancelled()) {
            if (getAdapter().getEventListener() != null) {
                // The flag is set before updateMessage so that the stored message already carries
                // the cancelled state.
                queueAttachment.setCancelled(true);
                getAdapter().getEventListener().quitQueueEvent();
                NIMClient.getService(YsfService.class).updateMessage(message, true);
            }
        }
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();

        queueAttachment = (QueueCancelAttachment) message.getAttachment();

        // The text width is capped at 202 dp, converted to pixels for this screen.
        int contentMaxWidth = ScreenUtil.dpToPx(202f);
        MessageTextHelper.setText(contentText, queueAttachment.getContent(), contentMaxWidth, message.getSessionId());

        actionButton.setText(queueAttachment.getContent());

        // Both branches set enabled state and colour, because a reused holder may carry the state
        // of a previous message.
        if (queueAttachment.isCancelled()) {
            actionButton.setEnabled(false);
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            actionButton.setText(context.getString(R.string.ysf_cancel_in_queue));
        } else {
            actionButton.setEnabled(true);
            actionButton.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            actionButton.setText(context.getString(R.string.ysf_cancel_in_queue));
        }
    }
}
