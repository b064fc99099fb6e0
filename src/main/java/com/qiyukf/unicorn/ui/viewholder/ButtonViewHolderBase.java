package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qiyukf.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.R;

/**
 * A message with text and an action button below it; the button's click is the content click.
 */
public abstract class ButtonViewHolderBase extends MsgViewHolderBase {

    protected TextView contentText;
    protected Button actionButton;
    protected View buttonDivider;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_button;
    }

    @Override
    protected void inflateContentView() {
        contentText = (TextView) findViewById(R.id.ysf_tv_button_holder_content);
        buttonDivider = findViewById(R.id.ysf_v_button_holder_divider);
        actionButton = (Button) findViewById(R.id.ysf_btn_button_holder_action);
        actionButton.setOnClickListener(v -> onContentClick());
    }

    /** Back to an empty text and a shown, enabled button, before the subclass binds the message. */
    @Override
    protected void bindContentView() {
        contentText.setText(null);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        buttonDivider.setVisibility(View.VISIBLE);
    }
}
