package com.qiyukf.unicorn.api;

/**
 * The host app's look for the SDK's screens.
 */
public class UICustomization {
    /** The theme colour of buttons and the user's bubbles; 0 keeps the default look. */
    public int themeColor;
}
