/*
 * Immutable holder of one theme colour, fixed at construction and only read afterward.
 */
package com.qiyukf.unicorn.config;

/**
 * The host app's theme.
 */
public class ThemeConfig {

    private final int themeColor;

    public ThemeConfig(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
