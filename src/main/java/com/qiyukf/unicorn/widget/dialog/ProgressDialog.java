/*
 * Builds the dialog in code: a progress spinner and a message text side by side, on a white
 * background with 16dp padding.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.ScreenUtil;

/**
 * A spinner with a message, while something is in progress.
 */
public class ProgressDialog extends Dialog {

    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context, R.style.ysf_popup_dialog_style);
        LinearLayout layout = new LinearLayout(context);
        // One 16dp padding in pixels, used around the box and between the spinner and the text.
        int padding = ScreenUtil.dpToPx(16f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(context.getColor(R.color.ysf_white));
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Only left padding, so the text sits apart from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * Can be called before or after show, since the text view exists from construction.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
