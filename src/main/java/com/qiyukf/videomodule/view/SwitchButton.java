package com.qiyukf.videomodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.videomodule.R;

/**
 * An on/off switch: green "开" when on, grey "关" when off. A tap flips it and tells the listener.
 */
public class SwitchButton extends TextView {

    private boolean checked;
    private OnChangedListener listener;

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(context.getColor(R.color.ysf_video_white));
        setOnClickListener(v -> {
            setCheck(!checked);
            if (listener != null) {
                listener.OnChanged(this, checked);
            }
        });
        setCheck(false);
    }

    /** Sets the state without telling the listener. */
    public void setCheck(boolean checked) {
        this.checked = checked;
        setText(checked ? R.string.ysf_switch_on : R.string.ysf_switch_off);
        setBackgroundResource(checked ? R.color.ysf_video_switch_on : R.color.ysf_video_switch_off);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }
}
