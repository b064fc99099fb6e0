package com.qiyukf.uikit.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.uikit.session.MsgAdapter;
import com.qiyukf.unicorn.R;

/**
 * Shows one message in the list: a bubble, on the service's side or the user's, holding the
 * subclass's content view.
 */
public abstract class MsgViewHolderBase {

    protected Context context;
    protected IMMessage message;
    private MsgAdapter adapter;
    private LinearLayout view;
    private ViewGroup bubble;

    /** Builds the row view; the adapter calls it once per row view it makes. */
    public View create(MsgAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ysf_message_item, parent, false);
        bubble = view.findViewById(R.id.ysf_message_item_bubble);
        LayoutInflater.from(context).inflate(getContentResId(), bubble, true);
        inflateContentView();
        return view;
    }

    /** Shows the message in the row. */
    public void bind(IMMessage message) {
        this.message = message;
        boolean received = message.getDirect() == MsgDirectionEnum.In;
        view.setGravity(received ? Gravity.START : Gravity.END);
        int background = received ? leftBackground() : rightBackground();
        if (background != 0) {
            bubble.setBackgroundResource(background);
        }
        bindContentView();
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** The bubble of the service's messages; 0 sets none. */
    protected int leftBackground() {
        return R.drawable.ysf_msg_back_left_selector;
    }

    /** The bubble of the user's messages; 0 sets none. */
    protected int rightBackground() {
        return R.drawable.ysf_msg_blue_back_rigth_selector;
    }

    protected void onContentClick() {
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected MsgAdapter getAdapter() {
        return adapter;
    }
}
