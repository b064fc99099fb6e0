/*
 * Shows the current service session's messages in a list. Queue, evaluation and worksheet
 * attachments are drawn by their own view holders. The activity reacts to session events from the
 * core singleton and registers itself as the core's session listener in onCreate and again in
 * onNewIntent. In onDestroy it unregisters only if it is still the registered listener. Each
 * onMessagesChanged call queries the session's messages again and replaces the adapter's list. The
 * holders' queue-cancel event sends a quit command for the session.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.ysf.YsfService;
import com.qiyukf.uikit.session.MsgAdapter;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.model.InquiryForm;
import com.qiyukf.unicorn.protocol.attach.event.QueueCancelAttachment;
import com.qiyukf.unicorn.protocol.attach.notify.EvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.notify.WorksheetSubmitAttachment;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.ui.inquiry.InquiryFormDialog;
import com.qiyukf.unicorn.ui.viewholder.EvaluationViewHolder;
import com.qiyukf.unicorn.ui.viewholder.QueueCancelViewHolder;
import com.qiyukf.unicorn.ui.viewholder.WorksheetSubmitViewHolder;
import com.qiyukf.videomodule.manage.VideoUIKit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service chat: the session's messages, the inquiry forms the service asks for, and the video
 * call to the service.
 */
public class ServiceMessageActivity extends Activity implements MsgAdapter.ViewHolderEventListener,
        UnicornCore.SessionListener {

    public static final String EXTRA_TITLE = "title";

    /**
     * Maps attachment classes to the view holder classes handed to the adapter; the LinkedHashMap
     * keeps them in registration order.
     */
    private static final Map<Class<?>, Class<? extends MsgViewHolderBase>> HOLDERS = new LinkedHashMap<>();

    static {
        HOLDERS.put(QueueCancelAttachment.class, QueueCancelViewHolder.class);
        HOLDERS.put(EvaluationAttachment.class, EvaluationViewHolder.class);
        HOLDERS.put(WorksheetSubmitAttachment.class, WorksheetSubmitViewHolder.class);
    }

    private MsgAdapter adapter;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_service_message);
        titleView = findViewById(R.id.ysf_tv_service_title);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        adapter = new MsgAdapter(HOLDERS, this);
        ((ListView) findViewById(R.id.ysf_lv_service_messages)).setAdapter(adapter);
        findViewById(R.id.ysf_btn_service_video_call).setOnClickListener(
                v -> VideoUIKit.getInstance().callOut(this, SessionHelper.getSessionId()));
        UnicornCore.getInstance().setSessionListener(this);
        // Fills the list at once rather than waiting for the first change event.
        onMessagesChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new title extra.
        setIntent(intent);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        UnicornCore.getInstance().setSessionListener(this);
        onMessagesChanged();
    }

    @Override
    protected void onDestroy() {
        // Clears the listener only when it is still this activity, so a newer screen that has
        // taken it over keeps it.
        if (UnicornCore.getInstance().getSessionListener() == this) {
            UnicornCore.getInstance().setSessionListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onMessagesChanged() {
        String sessionId = SessionHelper.getSessionId();
        // With no session id the list is emptied instead of queried.
        adapter.setMessages(sessionId == null ? Collections.emptyList()
                : NIMClient.getService(YsfService.class).queryMessages(sessionId));
    }

    @Override
    public void onInquiryForm(InquiryForm form) {
        // Each form event opens a new dialog bound to the session id current at that moment.
        new InquiryFormDialog(this, SessionHelper.getSessionId(), form).show();
    }

    /** Leaves the queue on the server. */
    @Override
    public void quitQueueEvent() {
        UnicornCore.getInstance().sendCommand("quit_queue", "sessionId", SessionHelper.getSessionId());
    }
}
