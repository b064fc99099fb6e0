package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that shows its content, or a state in its place (such as loading).
 */
public class MultipleStatusLayout extends FrameLayout {

    public MultipleStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the content views. */
    public void showContent() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }
}
