/*
 * Runs a screen-sharing session. On creation it reads the main meeting info, applies the
 * microphone state and binds the screen share service. When the binder arrives, it asks the system
 * for screen capture permission. A granted result starts capture and device-audio loopback through
 * the service, both using the same projection result intent. Refusal, a projection stop, a
 * received command or the stop button each lead to stopScreenCapture, which stops capture, unbinds
 * the service and finishes the page. The isShowFloat flag and shareAudioIntent together decide
 * whether onStop starts the floating window service when the page leaves the screen.
 */
package com.qiyukf.videomodule.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.utils.UiHandler;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.constant.VideoRatio;
import com.qiyukf.videomodule.model.MeetingInfo;
import com.qiyukf.videomodule.manage.VideoManager;
import com.qiyukf.videomodule.manage.VideoUIKit;
import com.qiyukf.videomodule.service.FloatingScreenShareWindowService;
import com.qiyukf.videomodule.service.ScreenShareService;

/**
 * 屏幕共享页面
 */
public class ScreenShareActivity extends BaseActivity implements View.OnClickListener, CmdCallback {

    private static final String TAG = "ScreenShareActivity";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this page from a non-activity context, such as an
     * application or service context.
     */
    public static void startScreenShare(Context context) {
        Intent intent = new Intent(context, ScreenShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ImageView shareAudioIv;
    private TextView shareAudioTv;
    private ImageView shareStopIv, shareSelfAudioIv, shareFloatIv;
    private MeetingInfo mMainMeetingInfo;

    private ScreenShareService mShareService;
    private ScreenShareServiceConnection mServiceConnection;
    /**
     * Starts true and is flipped only after the service accepts a loopback change; it is forced to
     * false when loopback fails to start or its projection callback stops.
     */
    private boolean isShareAudio = true;
    /**
     * Holds the projection grant from the capture dialog and reuses it for loopback. It stays
     * non-null only after capture starts successfully, so onStop treats non-null as "sharing is
     * active".
     */
    private Intent shareAudioIntent;
    private MediaProjection.Callback shareAudioCallback;
    /**
     * Cleared when the session stops or the float button opens the window, so the next onStop does
     * not start the floating service. Each onStart sets it back to true.
     */
    private boolean isShowFloat = true;

    // 执行intent
    private final ActivityResultLauncher<Intent> mIntentResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // On RESULT_OK the returned data is the projection grant. Any other code stops sharing
            // and goes back to the main video page. The extra finish covers the case where
            // mShareService is null and stopScreenCapture returns without finishing.
            if (result.getResultCode() == Activity.RESULT_OK) {
                ScreenShareActivity.this.startScreenCapture(result.getData());
            } else {
                ToastUtil.showToast("屏幕录制请求被拒绝");
                stopScreenCapture(true);
                finish();
            }
        }
    });

    // 执行悬浮窗权限申请
    private final ActivityResultLauncher<Intent> mScreenIntentResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The result code from the settings screen is ignored and the overlay permission is
            // checked directly instead. On success, the floating service is opened one second
            // later through a Handler on the current looper.
            if (Settings.canDrawOverlays(ScreenShareActivity.this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intentToFloatScreenService();
                    }
                }, 1000);
            } else {
                ToastUtil.showToast("授权失败,请前往设置界面打开悬浮窗权限");
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_screen_share);
        initView();
        initData();
        // Binding and callback registration are skipped when initData found no meeting info.
        // finish was already requested there, and mServiceConnection stays null, so the later
        // unbind does nothing.
        if (mMainMeetingInfo == null) {
            return;
        }
        bindScreenService();
        // The same numeric arguments must be passed to the matching remove calls in onDestroy, so
        // these registrations and removals have to stay paired.
        VideoUIKit.getInstance().addVideoCallback(6, this, false);
        VideoUIKit.getInstance().addCmdCallback(11091, this);
    }

    @Override
    public void onBackPressed() {//禁用返回键
    }

    private void initView() {
        shareAudioIv = findViewById(R.id.iv_ysf_share_audio);
        shareAudioTv = findViewById(R.id.tv_ysf_share_audio);
        shareStopIv = findViewById(R.id.iv_ysf_share_stop);
        shareSelfAudioIv = findViewById(R.id.iv_ysf_share_self_audio);
        shareFloatIv = findViewById(R.id.iv_ysf_share_float);
        shareAudioIv.setOnClickListener(this);
        shareStopIv.setOnClickListener(this);
        shareSelfAudioIv.setOnClickListener(this);
        shareFloatIv.setOnClickListener(this);
    }

    private void initData() {
        // setLocalAudio only runs after this null check because it reads the microphone flag from
        // the meeting info.
        mMainMeetingInfo = VideoManager.getInstance().getMainMeetingInfo();
        if (mMainMeetingInfo == null) {
            ToastUtil.showToast("数据传输错误");
            finish();
            return;
        }
        setLocalAudio();
    }

    private void bindScreenService() {
        Intent intent = new Intent();
        intent.setClass(this, ScreenShareService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mServiceConnection = new ScreenShareServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed; the flow continues in onServiceConnected
        // once the binder arrives.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 设置本端音频采集
     */
    private void setLocalAudio() {
        // Keeps the icon and the engine's local audio in step with the meeting's microphone flag.
        // It runs at start and after each microphone toggle.
        if (mMainMeetingInfo.isMicrophoneOn()) {
            shareSelfAudioIv.setBackgroundResource(R.drawable.ysf_screen_self_audio);
        } else {
            shareSelfAudioIv.setBackgroundResource(R.drawable.ysf_screen_self_audio_off);
        }
        NERtcEx.getInstance().enableLocalAudio(mMainMeetingInfo.isMicrophoneOn());
    }

    // 申请屏幕录制
    private void toggleScreenCapture() {
        // Only requests permission here; the system dialog's result arrives in mIntentResult.
        Intent captureIntent = createScreenCaptureIntent(this);
        mIntentResult.launch(captureIntent);
    }

    // 启动屏幕共享服务
    private void startScreenCapture(Intent data) {
        // If the binder has not arrived or was disconnected, capture is not started and the page
        // stays open.
        if (mShareService == null) {
            ToastUtil.showToast("屏幕录制服务启动失败");
            return;
        }
        // A stop of the capture projection counts as a failure. stopScreenCapture(true) is posted
        // to the UI handler, so teardown and the return to the main video page run there.
        MediaProjection.Callback callback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                ToastUtil.showToast("屏幕共享异常,请稍候重试!");
                UiHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        stopScreenCapture(true);
                    }
                });
            }
        };
        // A stop of the loopback projection only switches device audio to off and refreshes the
        // button; screen capture keeps running.
        shareAudioCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                UiHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        isShareAudio = false;
                        setShareAudio();
                    }
                });
            }
        };
        NERtcScreenConfig screenConfig = new NERtcScreenConfig();
        // Maps the meeting ratio to a screen profile: RATIO_720 gives 3, RATIO_1080 gives 4 and
        // any other ratio gives 2. The frame rate is fixed at 15 fps.
        if (mMainMeetingInfo.getVideoRatio() == VideoRatio.RATIO_720) {
            screenConfig.videoProfile = 3;
        } else if (mMainMeetingInfo.getVideoRatio() == VideoRatio.RATIO_1080) {
            screenConfig.videoProfile = 4;
        } else {
            screenConfig.videoProfile = 2;
        }
        screenConfig.frameRate = NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_15;
        int ret = mShareService.startScreenCapture(screenConfig, data, callback);
        // The intent is stored before loopback because setLoopbackRecording reads
        // shareAudioIntent. Loopback is attempted even when capture failed, and the intent is then
        // cleared again.
        shareAudioIntent = data;
        boolean isVoice = setLoopbackRecording(true);
        if (ret != 0) {
            shareAudioIntent = null;
            ToastUtil.showToast("开启屏幕共享失败,请重试");
            // Passing false means a failed start finishes the page without opening the main video
            // page.
            stopScreenCapture(false);
            return;
        }
        // Capture succeeded but loopback did not, so sharing continues with device audio shown as
        // off.
        if (!isVoice)/*如果开启音频共享失败*/ {
            isShareAudio = false;
            setShareAudio();
            ToastUtil.showToast("音频共享失败,请稍候重试");
        }
    }

    // 共享设备音频
    private boolean setLoopbackRecording(boolean isAudio) {
        if (mShareService == null) {
            return false;
        }
        // Only a result code of 0 counts as success; a missing service also returns false.
        int ret = mShareService.enableLoopbackRecording(isAudio, shareAudioIntent, shareAudioCallback);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    // 停止屏幕录制
    private void stopScreenCapture(boolean isBackMain) {
        // With no bound service this returns without finishing. Otherwise isShowFloat is cleared
        // first, so the onStop caused by finish does not open the floating window. Loopback is
        // then disabled before unbinding, while the service reference is still usable.
        if (mShareService == null) {
            return;
        }
        isShowFloat = false;
        mShareService.stopScreenCapture();
        NERtcEx.getInstance().setupLocalSubStreamVideoCanvas(null);
        setLoopbackRecording(false);
        // unbindScreenService nulls the connection, so the call in onDestroy then does nothing.
        unbindScreenService();
        if (isBackMain) {
            VideoManager.getInstance().startVideoBack(this);
        }
        finish();
    }

    // 申请intent
    private static Intent createScreenCaptureIntent(Context context) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(MEDIA_PROJECTION_SERVICE);
        return mediaProjectionManager.createScreenCaptureIntent();
    }

    @Override
    public void onClick(View v) {
        // The device audio state changes only after the service accepts it. For example, while
        // sharing is on, a click requests loopback off. A result of 0 flips isShareAudio to false
        // and updates the label; any other result shows a toast and leaves the state unchanged.
        int id = v.getId();
        if (id == R.id.iv_ysf_share_audio) {// 设备音频开关
            if (setLoopbackRecording(!isShareAudio)) {
                isShareAudio = !isShareAudio;
                setShareAudio();
            } else {
                ToastUtil.showToast("设置共享音频失败,请稍候重试");
            }
        } else if (id == R.id.iv_ysf_share_stop) {// 停止共享
            stopScreenCapture(true);
        } else if (id == R.id.iv_ysf_share_self_audio) {// 音频采集开关
            // The flag is flipped on the shared meeting info, so the new microphone state outlives
            // this page, and is then applied to the icon and the engine.
            mMainMeetingInfo.setMicrophoneOn(!mMainMeetingInfo.isMicrophoneOn());
            setLocalAudio();
        } else if (id == R.id.iv_ysf_share_float) {// 打开悬浮窗
            startFloatVideoScreenService();
        }
    }

    private void setShareAudio() {
        if (isShareAudio) {
            shareAudioIv.setBackgroundResource(R.drawable.ysf_screen_audio_on);
            shareAudioTv.setText("共享设备音频:开");
        } else {
            shareAudioIv.setBackgroundResource(R.drawable.ysf_screen_audio_off);
            shareAudioTv.setText("共享设备音频:关");
        }
    }

    // 展示悬浮窗
    private void startFloatVideoScreenService() {
        // Overlay permission is checked at runtime only from Android 6.0 (M); on older versions
        // the floating service is opened directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setMessage("当前未获取悬浮窗权限")
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system overlay settings for this package; the return
                                // is handled by mScreenIntentResult.
                                mScreenIntentResult.launch(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ScreenShareActivity.this.getPackageName())));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                intentToFloatScreenService();
            }
        } else {
            intentToFloatScreenService();
        }
    }

    // 打开配置的返回界面并启动悬浮窗服务
    private void intentToFloatScreenService() {
        // A true return from openActivity means the configured page was opened. isShowFloat is
        // then cleared so that onStop does not start the floating service a second time.
        if (VideoUIKit.getInstance().getUnicornService().openActivity(this)) {
            isShowFloat = false;
            startService(new Intent(this, FloatingScreenShareWindowService.class));
        } else {
            ToastUtil.showToast("请配置屏幕共享后需要返回的界面");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to this page re-arms the floating window for the next onStop and sends a
        // command through parseReceiveCmd to hide the window.
        isShowFloat = true;
        //隐藏悬浮窗
        VideoUIKit.getInstance().parseReceiveCmd(-2, "关闭悬浮窗");
    }

    @Override
    protected void onStop() {
        super.onStop();
        //展示悬浮窗
        if (isShowFloat && shareAudioIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(this, FloatingScreenShareWindowService.class));
                }
            } else {
                startService(new Intent(this, FloatingScreenShareWindowService.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same arguments as the registrations in onCreate. unbindScreenService does
        // nothing if stopScreenCapture already unbound the service.
        VideoUIKit.getInstance().removeVideoCallback(6, this, false);
        VideoUIKit.getInstance().removeCmdCallback(11091, this);
        unbindScreenService();
        super.onDestroy();
    }

    private void unbindScreenService() {
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    @Override
    public void onReceive(int cmd, String payLoad) {
        stopScreenCapture(false);
    }

    private class ScreenShareServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a ScreenShareBinder is accepted. The permission request starts as soon as it
            // connects, so capture needs both the bind and the user's grant.
            if (service instanceof ScreenShareService.ScreenShareBinder) {
                mShareService = ((ScreenShareService.ScreenShareBinder) service).getService();
                toggleScreenCapture();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later start, loopback and stop calls return early.
            mShareService = null;
        }
    }
}
