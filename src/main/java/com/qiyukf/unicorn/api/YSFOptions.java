package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.event.SDKEvents;

/**
 * The host app's options for the SDK.
 */
public class YSFOptions {
    public UnicornGifImageLoader gifImageLoader;
    public OnMessageItemClickListener onMessageItemClickListener;
    public SDKEvents sdkEvents;
    public UICustomization uiCustomization;
}
