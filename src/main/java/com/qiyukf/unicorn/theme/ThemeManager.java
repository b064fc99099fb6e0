package com.qiyukf.unicorn.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.qiyukf.unicorn.UnicornCore;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.config.ThemeConfig;

/**
 * The theme of the host app's UI customization, when it gives one.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The theme, or null for the default look. */
    public ThemeConfig getTheme() {
        UICustomization customization = UnicornCore.getInstance().getOptions().uiCustomization;
        return customization == null || customization.themeColor == 0 ? null : new ThemeConfig(customization.themeColor);
    }

    public boolean isThemeEnabled() {
        return getTheme() != null;
    }

    /** White text on a themed button. */
    public void applyTheme(Button button) {
        if (isThemeEnabled()) {
            button.setTextColor(Color.WHITE);
        }
    }

    /** The user's bubble in the theme colour. */
    public void applyBubbleStyle(View bubble) {
        if (isThemeEnabled()) {
            bubble.setBackground(ThemeDrawables.createButtonBackground(getTheme().getThemeColor()));
        }
    }
}
