package com.qiyukf.unicorn.api;

import android.content.Context;

/**
 * Told when the user taps a link in a message.
 */
public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
