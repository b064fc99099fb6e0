/*
 * Maps the video module's UnicornService calls onto UnicornCore and the permission screen; init
 * creates one instance and registers it.
 */
package com.qiyukf.unicorn;

import android.app.Activity;
import android.content.Context;

import com.qiyukf.basemodule.interfaces.UnicornService;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.unicorn.ui.activity.PermissionRequestActivity;

import java.util.List;

/**
 * The core's services for the video module.
 */
class UnicornServiceImpl implements UnicornService {

    @Override
    public void requestPermissions(Activity activity, List<String> permissions, int requestCode,
                                   VideoRequestCallback<String> callback) {
        PermissionRequestActivity.request(activity, permissions, requestCode, callback);
    }

    @Override
    public void sendCmd(int code, String content) {
        // Wraps the code and content in a video_cmd command, the same type onCommand hands back to
        // the video module when the service sends one.
        UnicornCore.getInstance().sendCommand("video_cmd", "code", code, "content", content);
    }

    @Override
    public void onUrlClick(Context context, String url) {
        UnicornCore.getInstance().onUrlClick(context, url);
    }

    @Override
    public boolean openActivity(Context context) {
        // False when the chat screen was not opened since init.
        return UnicornCore.getInstance().reopenService(context);
    }
}
