/*
 * Builds rounded backgrounds that change with the view's state from one colour: a grey disabled
 * look, a darker pressed look derived from the colour, and the colour itself otherwise.
 */
package com.qiyukf.unicorn.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.qiyukf.unicorn.util.ScreenUtil;

/**
 * Backgrounds drawn in a theme colour.
 */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    /** The colour, darker when pressed and grey when disabled. */
    public static Drawable createButtonBackground(int color) {
        StateListDrawable states = new StateListDrawable();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowering the HSV value by a fifth darkens the colour for the pressed state while keeping
        // hue and saturation; a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        // States are matched in the order added, so disabled must precede pressed, and the empty
        // state set, which matches anything, must come last.
        states.addState(new int[] {-android.R.attr.state_enabled}, rounded(Color.rgb(0xCC, 0xCC, 0xCC)));
        states.addState(new int[] {android.R.attr.state_pressed}, rounded(Color.HSVToColor(hsv)));
        states.addState(new int[0], rounded(color));
        return states;
    }

    private static Drawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The 4dp corner radius is converted with the system display density.
        shape.setCornerRadius(ScreenUtil.dpToPx(4f));
        return shape;
    }
}
