package com.qiyukf.basemodule.interfaces;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * What the customer-service core does for the video module.
 */
public interface UnicornService {

    /** Asks for the permissions; onSuccess once all are granted, onFailed otherwise. */
    void requestPermissions(Activity activity, List<String> permissions, int requestCode, VideoRequestCallback<String> callback);

    /** Sends a video command to the customer-service server. */
    void sendCmd(int code, String content);

    void onUrlClick(Context context, String url);

    /** Opens the page to return to after a call; false when there is none. */
    boolean openActivity(Context context);
}
