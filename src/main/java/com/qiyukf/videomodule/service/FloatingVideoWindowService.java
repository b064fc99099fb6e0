/*
 * Keeps a remote participant's video on screen in a small floating overlay while a NERtc call
 * continues outside the call screen. onCreate attaches the window, and onStartCommand binds the
 * video view. It then registers for VideoUIKit commands and installs an RTC listener that rebinds
 * the canvas and toggles the waiting hint as remote streams start and stop. Command 11087 switches
 * rooms by leaving the channel and rejoining from onLeaveChannel with new credentials. Every other
 * command, failed room fetch or tap ends the call view: the channel is left or the call screen
 * reopened, and the service stops.
 */
package com.qiyukf.videomodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.ScreenUtil;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.util.callback.RtcEventListener;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.constant.HangUpReason;
import com.qiyukf.videomodule.manage.VideoManager;
import com.qiyukf.videomodule.manage.VideoUIKit;

import org.json.JSONObject;

public class FloatingVideoWindowService extends Service implements CmdCallback {

    private String TAG = "FloatingVideoWindowService";

    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LayoutInflater inflater;

    private View mFloatingLayout;
    private TextView remoteHint;

    private NERtcVideoView rtcVideoView;

    /**
     * Set by changeRoom and read in onLeaveChannel, so only a leave caused by a room switch
     * triggers a rejoin; it is cleared after rejoining.
     */
    boolean needChangeRoom;

    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
    }

    @Override
    public void onReceive(int cmd, String msg) {
        // msg is passed to fetchChangeRoomInfo; the handler returns early so the channel is not
        // torn down while the room switch is pending.
        if (cmd == 11087) {
            VideoRequestCallback<JSONObject> callback = new VideoRequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The "result" string becomes the new token, while uid and channel name are
                    // reused from the current meeting info.
                    String token = JsonUtils.getString(jsonObject, "result");
                    VideoUIKit.getInstance().getMainMeetingInfo().setToken(token);
                    changeRoom(token, VideoUIKit.getInstance().getMainMeetingInfo().getUserId(), VideoUIKit.getInstance().getMainMeetingInfo().getChannelName());
                }

                @Override
                public void onFailed(int code) {
                    // On failure or exception the call is abandoned exactly as for other commands:
                    // leave channel, release video, stop.
                    ToastUtil.showToast("请求失败,请稍候重试: " + code);
                    NERtcEx.getInstance().leaveChannel();
                    VideoManager.getInstance().releaseVideo();
                    stopSelf();
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtil.showToast("请求错误,请稍候重试");
                    NERtcEx.getInstance().leaveChannel();
                    VideoManager.getInstance().releaseVideo();
                    stopSelf();
                }
            };
            VideoManager.getInstance().fetchChangeRoomInfo(msg, callback);
            return;
        } else if (cmd == 11091) {
            // msg is expected as JSON whose "type" maps to a HangUpReason; an unknown type yields
            // null and no toast is shown.
            try {
                JSONObject jsonObject = JsonUtils.parse(msg);
                HangUpReason hangUpReason = HangUpReason.fromType(JsonUtils.getInt(jsonObject, "type"));
                if (hangUpReason != null) {
                    Toast.makeText(this, hangUpReason.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Parse errors are only printed, and the code still falls through to the teardown
                // below.
                e.printStackTrace();
            }
        }
        // Reached for 11091 and every other cmd (such as code 6), so any such callback ends the
        // call and the floating window.
        NERtcEx.getInstance().leaveChannel();
        VideoManager.getInstance().releaseVideo();
        stopSelf();
    }

    private void changeRoom(String token, long uid, String channelName) {
        // Only leaves and stores the new credentials; the actual join happens in onLeaveChannel,
        // so this relies on the SDK reporting the leave afterwards.
        NERtcEx.getInstance().leaveChannel();
        needChangeRoom = true;
        VideoManager.getInstance().getMainMeetingInfo().setToken(token);
        VideoManager.getInstance().getMainMeetingInfo().setUserId(uid);
        VideoManager.getInstance().getMainMeetingInfo().setChannelName(channelName);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initFloating();
        VideoUIKit.getInstance().addVideoCallback(6, this, false);
        VideoUIKit.getInstance().addCmdCallback(11091, this);
        VideoUIKit.getInstance().addCmdCallback(11087, this);

        // Replaces the RTC listener on VideoManager with one bound to this overlay's video view
        // and hint; the fields it uses are set by initFloating just above.
        VideoManager.getInstance().setRtcCallback(new RtcEventListener() {
            @Override
            public void onUserJoined(long uid) {
                Log.i(TAG, "onUserJoined uid: " + uid);
                VideoManager.getInstance().getMainMeetingInfo().setRemoteUid(uid);
            }

            @Override
            public void onUserVideoStart(long uid, int maxProfile) {
                // Subscribes to the high-quality main stream, records it as open, then draws it
                // into the floating view.
                NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
                VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(true);
                NERtcEx.getInstance().setupRemoteVideoCanvas(rtcVideoView, uid);
                updateHintVisibility();
            }

            @Override
            public void onUserVideoStop(long uid) {
                // Clearing the flag lets updateHintVisibility show the waiting hint unless a sub
                // stream is still open.
                VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(false);
                updateHintVisibility();
            }

            @Override
            public void onUserAudioStart(long uid) {

            }

            @Override
            public void onUserAudioStop(long uid) {

            }

            @Override
            public void onDisconnect(int reason) {

            }

            @Override
            public void onClientRoleChange(int oldRole, int newRole) {

            }

            @Override
            public void onUserSubStreamVideoStart(long uid, int maxProfile) {
                // Sub-stream video is drawn into the same view as the main stream, replacing it
                // while active.
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true);
                VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(true);
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(rtcVideoView, uid);
                updateHintVisibility();
            }

            @Override
            public void onUserSubStreamVideoStop(long uid) {
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
                VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(false);
                // Passing a null canvas detaches the sub stream from the view; a main video still
                // on is drawn into it again before the hint is re-evaluated.
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, uid);
                if (VideoManager.getInstance().getMainMeetingInfo().isRemoteVideoOpen()) {
                    NERtcEx.getInstance().setupRemoteVideoCanvas(rtcVideoView, uid);
                }
                updateHintVisibility();
            }

            @Override
            public void onUserLeave(long uid, int reason) {
                // Both flags are cleared and both subscriptions dropped, so the hint always shows
                // after the remote user leaves.
                VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(false);
                VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(false);
                NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
                NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
                updateHintVisibility();
            }

            @Override
            public void onJoinChannel(int result, long channelId, long elapsed, long uid) {

            }

            @Override
            public void onLeaveChannel(int result) {
                if (needChangeRoom) {
                    // Joins with the token, channel name and uid written by changeRoom.
                    NERtcEx.getInstance().joinChannel(VideoManager.getInstance().getMainMeetingInfo().getToken(),
                            VideoManager.getInstance().getMainMeetingInfo().getChannelName(), VideoManager.getInstance().getMainMeetingInfo().getUserId());
                    needChangeRoom = false;
                }
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same three callbacks added in onStartCommand; the RTC listener set there
        // is left in place.
        VideoUIKit.getInstance().removeVideoCallback(6, this, false);
        VideoUIKit.getInstance().removeCmdCallback(11091, this);
        VideoUIKit.getInstance().removeCmdCallback(11087, this);

        // The null check and reset make a second teardown skip removeView.
        if (mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
            mFloatingLayout = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wmParams = createLayoutParams();
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Unlike the screen-share overlay, the position is fixed at 10dp from the right and 70dp
        // from the top and never saved.
        wmParams.x = ScreenUtil.dpToPx(this, 10);
        wmParams.y = ScreenUtil.dpToPx(this, 70);
        inflater = LayoutInflater.from(getApplicationContext());
        mFloatingLayout = inflater.inflate(R.layout.ysf_float_window, null);
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        wmParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    private void updateHintVisibility() {
        // The hint shows only when neither the main video nor the sub stream is open; e.g. main
        // off and sub on keeps it hidden.
        if (!VideoManager.getInstance().getMainMeetingInfo().isRemoteVideoOpen() && !VideoManager.getInstance().getMainMeetingInfo().isSubStreamOpen()) {
            remoteHint.setVisibility(View.VISIBLE);
        } else {
            remoteHint.setVisibility(View.GONE);
        }
    }

    private void initFloating() {
        // Both views must be found before any RTC callback runs, since updateHintVisibility
        // dereferences remoteHint.
        rtcVideoView = mFloatingLayout.findViewById(R.id.rtc_float_user);
        remoteHint = mFloatingLayout.findViewById(R.id.tv_float_wait_hint);

        String remoteHintText;
        // A non-empty wait hint from the meeting's hint config wins; a null config or empty text
        // falls back to the built-in string.
        if (VideoManager.getInstance().getMainMeetingInfo().getHintConfig() != null
                && !TextUtils.isEmpty(VideoManager.getInstance().getMainMeetingInfo().getHintConfig().getWaitHint())) {
            remoteHintText = VideoManager.getInstance().getMainMeetingInfo().getHintConfig().getWaitHint();
        } else {
            remoteHintText = getString(R.string.remote_meeting_wait_hint);
        }
        remoteHint.setText(remoteHintText);
        rtcVideoView.setScalingType(1);
        // An open sub stream takes priority over the main video when binding the canvas for the
        // current remote uid.
        if (VideoManager.getInstance().getMainMeetingInfo().isSubStreamOpen()) {
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(rtcVideoView, VideoManager.getInstance().getMainMeetingInfo().getRemoteUid());
        } else {
            NERtcEx.getInstance().setupRemoteVideoCanvas(rtcVideoView, VideoManager.getInstance().getMainMeetingInfo().getRemoteUid());
        }
        updateHintVisibility();

        mFloatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the full call screen, and stopping removes this overlay in onDestroy.
                VideoManager.getInstance().startVideoBack(FloatingVideoWindowService.this);
                stopSelf();
            }
        });
    }
}
