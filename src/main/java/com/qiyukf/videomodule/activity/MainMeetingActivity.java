/*
 * Runs a one-to-one video call screen on the NERtc engine. In onCreate it either sets up the
 * engine, asks for microphone and camera permissions and joins the channel, or, when reopened from
 * the floating window, re-points the engine callbacks at this activity and restores the views from
 * the saved MeetingInfo. Engine callbacks and server commands routed through VideoUIKit update a
 * set of boolean flags, and those flags decide which of the two texture views shows which video,
 * along with the mute, network and hint widgets. The reverseLocalAndRemote flag swaps the roles of
 * the two views, so every UI helper branches on it. Moving to the floating window or to screen
 * share saves the flags, drops the timer and command listeners and finishes; hanging up also
 * leaves the channel.
 */
package com.qiyukf.videomodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.qiyukf.basemodule.ServiceHelper;
import com.qiyukf.basemodule.interfaces.UnicornService;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.constant.HangUpReason;
import com.qiyukf.videomodule.constant.VideoRatio;
import com.qiyukf.videomodule.manage.VideoHttpClient;
import com.qiyukf.videomodule.manage.VideoManager;
import com.qiyukf.videomodule.manage.VideoUIKit;
import com.qiyukf.videomodule.model.MeetingInfo;
import com.qiyukf.videomodule.service.FloatingVideoWindowService;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.SwitchConfig;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.util.callback.RtcEventListener;
import com.qiyukf.videomodule.util.timer.TimerListener;
import com.qiyukf.videomodule.util.timer.TimerManager;
import com.qiyukf.videomodule.view.headView.HeadImageView;
import com.qiyukf.videomodule.view.pickerView.OptionsPickerView;
import com.qiyukf.videomodule.view.pickerView.builder.OptionsPickerBuilder;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectChangeListener;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 主会议界面
 */
public class MainMeetingActivity extends BaseActivity implements View.OnClickListener, RtcEventListener {
    /**
     * Intent key for the Serializable MeetingInfo that parseIntent reads; every initial flag below
     * is copied from it.
     */
    public static final String EXTRA_MEETING_INFO = "main_meeting_info";

    /**
     * Intent key that is true when the screen is reopened from the floating window; onCreate then
     * skips engine setup, the permission request and joinChannel, and restores views instead.
     */
    public static final String EXTRA_BACK_FROM_FLOAT = "backFromFloat";

    private static final String TAG = "MainMeetingActivity";

    private HeadImageView staffIcon;

    private TextView staffName;

    /**
     * By default this view shows the local camera; while reverseLocalAndRemote is true it shows
     * the remote stream instead.
     */
    private NERtcTextureView localUserVv;

    /**
     * By default this view shows the remote stream. Its tag holds the uid of the tracked remote
     * user: onUserJoined sets it, onUserLeave clears it, and isCurrentUser compares against it.
     */
    private NERtcTextureView remoteUserVv;

    /**
     * updateMuteStatus shows this icon for the local audio state, or for the remote audio state
     * while the views are swapped.
     */
    private ImageView localMute;

    private ImageView remoteMute;

    /**
     * The live wall icons are GONE unless setLivewallVisibility(true) runs, either from initViews
     * or from updateLiveWallAbility.
     */
    private ImageView remoteLiveWall;

    private ImageView localLiveWall;

    /**
     * 当前网络状态
     */
    private ImageView localNetStatus;

    private ImageView remoteNetStatus;

    private TextView tvVideoDuration;

    /**
     * updateHintText puts the staff hint here normally and the staff name when the views are
     * swapped; updateHintVisibility decides when it shows.
     */
    private TextView waitHintTv;

    private TextView remoteHint;

    private ImageView leaveIb;

    private ImageView cameraFlipImg;

    private ImageView enableAudioIb;

    private ImageView enableVideoIb;

    /**
     * Tapping this background swaps the local and remote views through switchLocalAndRemote.
     */
    private View localUserBgV;

    private ImageView ivShare;
    private ImageView ivRatio;
    private ImageView ivFloat;

    private boolean enableLocalVideo = false;
    private boolean enableLocalAudio = false;
    /**
     * Starts true, so no remote mute icon appears before an audio stop event arrives.
     */
    private boolean enableRemoteAudio = true;
    private boolean enableRemoteVideo = false;
    /**
     * Mirrors the server live wall switch; updateLiveWallAbility keeps it in step with the 11099
     * command registration.
     */
    private boolean enableLiveWall = false;
    private boolean joinedChannel = false;

    private boolean backFromFloat = false;

    private MeetingInfo mainMeetingInfo;

    private OptionsPickerView ratioOptions;

    /**
     * Overwritten by parseIntent and then applied by setRatio, which keeps it equal to the last
     * ratio applied.
     */
    private VideoRatio videoRatio = VideoRatio.RATIO_720;

    /**
     * Zero means no remote user has joined yet; the float and screen share buttons refuse while it
     * is zero.
     */
    private long remoteUserId = 0;

    /**
     * Read from VideoManager in parseIntent and written back in saveConfig, so the swapped layout
     * survives a trip through the floating window.
     */
    private boolean reverseLocalAndRemote = false;

    /**
     * Set by changeRoom before it leaves the channel; onLeaveChannel rejoins with the stored token
     * and clears it.
     */
    private boolean needChangeRoom = false;

    /**
     * Last rotation angle from command 11107, reapplied whenever the views are swapped.
     */
    private int angleY = 0;

    private CmdCallback cmdCallBack;

    /**
     * True while the remote sub stream is on. Canvas binding then uses the sub stream call, and a
     * stop of the main video leaves the remote view visible.
     */
    private boolean enableRemoteSubVideo = false;

    /**
     * Kept in a field so the same instance can be removed from the TimerManager singleton when the
     * screen goes away.
     */
    private TimerListener timerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_main_meeting);
        // parseIntent must run first, because initViews and every later step read mainMeetingInfo.
        parseIntent();
        initViews();
        if (!backFromFloat) {
            // The engine has to exist before setViewsEnable and joinChannel call into it. The
            // permission request follows, and its success callback turns the granted devices back
            // on.
            setupNERtc();
            checkAndRequestPermission();
        } else {
            // The engine is already running from before; only the event callbacks are redirected
            // to this new activity instance.
            VideoManager.getInstance().setRtcCallback(this);
        }
        // Applies the audio, video, ratio and live wall flags to the engine and the UI, and
        // registers the stats observer. This runs before joinChannel.
        setViewsEnable();
        if (!backFromFloat) {
            joinChannel(mainMeetingInfo.getToken(), mainMeetingInfo.getUserId(), mainMeetingInfo.getChannelName());
        } else {
            // When returning from the floating window, this rebinds the canvases to the new views
            // instead of joining again.
            restoreViews();
        }
        // TimerManager is started here only when returning from the floating window.
        addTimer();
        VideoManager.getInstance().setVideoMeetingOpened(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This re-reads the microphone state each time the screen becomes visible.
        // changeAudioEnable writes toggles into mainMeetingInfo, so a user mute survives stop and
        // start.
        enableLocalAudio = mainMeetingInfo.isMicrophoneOn();
        setLocalAudioEnable(enableLocalAudio);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键，只能通过挂断按钮离开
    }

    /**
     * Leaves the current channel and stores the new token, uid and channel. The rejoin happens in
     * onLeaveChannel, which checks needChangeRoom once the engine reports the leave.
     */
    private void changeRoom(String token, long userId, String channelName) {
        NERtcEx.getInstance().leaveChannel();
        // 内部逻辑，切换房间
        needChangeRoom = true;
        mainMeetingInfo.setToken(token);
        mainMeetingInfo.setUserId(userId);
        mainMeetingInfo.setChannelName(channelName);
    }

    /**
     * Requests only the permissions for the devices the meeting wants on. It returns early when
     * there is no UnicornService or nothing is needed, and passes request code 9.
     */
    private void checkAndRequestPermission() {
        //获取服务接口
        UnicornService service = ServiceHelper.getService(UnicornService.class);
        if (service == null) {
            return;
        }
        final List<String> permissions = new ArrayList<>();
        if (mainMeetingInfo.isMicrophoneOn()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (mainMeetingInfo.isCameraOn()) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.size() == 0) {
            return;
        }
        service.requestPermissions(this, permissions, 9, new VideoRequestCallback<String>() {
            @Override
            public void onSuccess(String param) {
                // For each device that was requested and granted, the engine device is turned off
                // and then back on through setLocalAudioEnable or setLocalVideoEnable, which also
                // update the button icons.
                if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    enableLocalAudio = true;
                    NERtcEx.getInstance().enableLocalAudio(false);
                    setLocalAudioEnable(true);
                }
                if (permissions.contains(Manifest.permission.CAMERA)) {
                    enableLocalVideo = true;
                    NERtcEx.getInstance().enableLocalVideo(false);
                    setLocalVideoEnable(true);
                }
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showToast(R.string.ysf_no_enough_permission);
            }

            @Override
            public void onException(Throwable exception) {

            }
        });

    }

    private void addTimer() {
        // The listener formats elapsed milliseconds as HH:MM:SS. For example, 3725000 ms gives
        // 3725 s, hours 1 ("01:"), minutes 125/60=2 ("02:") and seconds 5, so the text is
        // 01:02:05. Zero hours print as "00:", hours of 10 or more print unpadded, and a negative
        // value clears the text.
        timerListener = new TimerListener() {
            @Override
            public void oneSecond(long millis) {
                // 格式化为 时:分:秒
                long seconds = millis / 1000;
                String text;
                if (seconds >= 0) {
                    long hours = seconds / 3600;
                    String hourStr = hours > 0
                            ? (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":"
                            : "00:";
                    long minutes = seconds % 3600 / 60;
                    String minuteStr = hourStr + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":";
                    long secs = seconds % 60;
                    text = minuteStr + (secs < 10 ? "0" + secs : String.valueOf(secs));
                } else {
                    text = "";
                }
                tvVideoDuration.setText(text);
            }
        };
        TimerManager.getInstance().addListener(timerListener);
        if (backFromFloat) {
            // The timer is started here only when returning from the floating window.
            TimerManager.getInstance().start();
        }
    }

    private void restoreViews() {
        if (backFromFloat) {
            // The remote view is restored first because it sets remoteUserId, which
            // setUpLocalAndRemote needs to bind the remote canvas.
            restoreRemoteUserVv();
            restoreLocalUserVv();
            setUpLocalAndRemote();
        }
    }

    private void parseIntent() {
        // If the extra is missing, a toast is shown and the flags keep their field defaults.
        mainMeetingInfo = (MeetingInfo) getIntent().getSerializableExtra(EXTRA_MEETING_INFO);
        backFromFloat = getIntent().getBooleanExtra(EXTRA_BACK_FROM_FLOAT, false);
        if (mainMeetingInfo == null) {
            Toast.makeText(this, getString(R.string.ysf_meeting_info_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        // 初始化状态
        enableLocalVideo = mainMeetingInfo.isCameraOn();
        enableLocalAudio = mainMeetingInfo.isMicrophoneOn();
        videoRatio = mainMeetingInfo.getVideoRatio();
        // The swap flag comes from VideoManager, not from the intent, because saveConfig stores it
        // there.
        reverseLocalAndRemote = VideoManager.getInstance().isReverseLocalAndRemote();
        enableRemoteVideo = mainMeetingInfo.isRemoteVideoOpen();
        enableRemoteSubVideo = mainMeetingInfo.isSubStreamOpen();
        enableLiveWall = mainMeetingInfo.isEnableLiveWall();
    }

    private void initRatioDialog() {
        // The picker index maps to a ratio: 0 is 480, 1 is 720 and 2 is 1080. Any other index
        // keeps the 720 default. A toast shows the height before setRatio applies it.
        ratioOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                VideoRatio ratio = VideoRatio.RATIO_720;
                int ratioHeight = 720;
                if (options1 == 0) {
                    ratio = VideoRatio.RATIO_480;
                    ratioHeight = 480;
                } else if (options1 == 1) {
                    ratio = VideoRatio.RATIO_720;
                    ratioHeight = 720;
                } else if (options1 == 2) {
                    ratio = VideoRatio.RATIO_1080;
                    ratioHeight = 1080;
                }

                Toast.makeText(MainMeetingActivity.this,
                        getString(R.string.ysf_ratio_switching, ratioHeight), Toast.LENGTH_SHORT).show();
                setRatio(ratio);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .setItemVisibleCount(5)
                .build();
        // The picker has three entries, one for each index handled in onOptionsSelect.
        ratioOptions.setNPicker(new ArrayList<>(Arrays.asList("", "", "")),
                null, null);
        // The initial selection mirrors the current videoRatio through the same 0/1/2 mapping,
        // with 1 (720) as the fallback.
        int selectIndex = 1;
        if (videoRatio == VideoRatio.RATIO_480) {
            selectIndex = 0;
        } else if (videoRatio == VideoRatio.RATIO_1080) {
            selectIndex = 2;
        } else if (videoRatio == VideoRatio.RATIO_720) {
            selectIndex = 1;
        }
        ratioOptions.setSelectOptions(selectIndex);
    }

    /**
     * The engine is given the token, channel and uid, in the SDK's own argument order. The local
     * canvas goes to whichever view currently holds local video; the remote canvas is bound later,
     * when the remote video starts.
     */
    private void joinChannel(String token, long userId, String channelName) {
        Log.i(TAG, "joinChannel userId: " + userId);
        //nertc_sdk 的加入房间函数： token, channelName, uid
        NERtcEx.getInstance().joinChannel(token, channelName, userId);
        // 开启视频显示
        if (reverseLocalAndRemote) {
            NERtcEx.getInstance().setupLocalVideoCanvas(remoteUserVv);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
        }
    }

    private void initViews() {
        localUserVv = findViewById(R.id.vv_local_user);
        remoteUserVv = findViewById(R.id.vv_remote_user);
        waitHintTv = findViewById(R.id.tv_wait_hint);
        remoteHint = findViewById(R.id.tv_remote_hint);
        enableAudioIb = findViewById(R.id.ib_audio);
        leaveIb = findViewById(R.id.ib_leave);
        enableVideoIb = findViewById(R.id.ib_video);
        cameraFlipImg = findViewById(R.id.img_camera_flip);
        localUserBgV = findViewById(R.id.v_local_user_bg);
        localMute = findViewById(R.id.iv_local_mute);
        remoteMute = findViewById(R.id.iv_remote_mute);
        ivShare = findViewById(R.id.iv_share);
        ivRatio = findViewById(R.id.iv_ratio);
        ivFloat = findViewById(R.id.iv_float);
        staffName = findViewById(R.id.tv_staff_name);
        localNetStatus = findViewById(R.id.iv_local_net_status);
        remoteNetStatus = findViewById(R.id.iv_remote_net_status);
        tvVideoDuration = findViewById(R.id.tv_video_duration);
        localLiveWall = findViewById(R.id.iv_local_livewall);
        remoteLiveWall = findViewById(R.id.iv_remote_livewall);
        staffIcon = findViewById(R.id.iv_staff_icon);

        // With no staff info or an empty name, the wait hint string is shown instead of a name.
        if (mainMeetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(mainMeetingInfo.getStaffInfo().getName())) {
            staffName.setText(mainMeetingInfo.getStaffInfo().getName());
        } else {
            staffName.setText(getString(R.string.remote_meeting_wait_hint));
        }

        enableAudioIb.setOnClickListener(this);
        leaveIb.setOnClickListener(this);
        enableVideoIb.setOnClickListener(this);
        cameraFlipImg.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivRatio.setOnClickListener(this);
        ivFloat.setOnClickListener(this);
        localUserBgV.setOnClickListener(this);
        // A null avatar is passed when there is no staff info.
        staffIcon.loadBuddyAvatar(mainMeetingInfo.getStaffInfo() != null ? mainMeetingInfo.getStaffInfo().getAvatar() : null,
                (int) getResources().getDimension(R.dimen.ysf_margin_30dp));

        localUserVv.setScalingType(1);
        remoteUserVv.setScalingType(1);
        // Hint texts depend on reverseLocalAndRemote, which parseIntent has already set.
        updateHintText();
        if (mainMeetingInfo.isEnableLiveWall()) {
            setLivewallVisibility(true);
        }
        // The ratio picker and the server command callbacks are set up once here, after the views
        // exist.
        initRatioDialog();
        registerCmdCb();
    }

    private void setLivewallVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so hidden icons take no layout space.
        localLiveWall.setVisibility(visible ? View.VISIBLE : View.GONE);
        remoteLiveWall.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void registerCmdCb() {
        // A single callback object handles every registered command and branches on cmd. The same
        // instance is passed to the add and remove calls.
        cmdCallBack = new CmdCallback() {
            @Override
            public void onReceive(int cmd, String content) {
                // Command 11091: the JSON type is mapped to a HangUpReason, its message is shown
                // when the type is known, and then the call exits. A parse exception is only
                // printed, and the call stays up.
                if (cmd == 11091) {
                    try {
                        JSONObject obj = JsonUtils.parse(content);
                        int type = JsonUtils.getInt(obj, "type");
                        HangUpReason reason = HangUpReason.fromType(type);
                        if (null != reason) {
                            Toast.makeText(MainMeetingActivity.this,
                                    reason.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        exit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cmd == 11099) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        // 违规的是否为本端用户
                        long notifyUid = obj.getLong("illegalUid");
                        if (notifyUid == mainMeetingInfo.getUserId()) {
                            Toast.makeText(MainMeetingActivity.this,
                                    R.string.ysf_local_live_wall_hang_up, Toast.LENGTH_LONG).show();
                            // 通知服务端挂断，之后退出
                            VideoHttpClient.videoHangUp(HangUpReason.SAFE_ILLEGAL,
                                    new VideoRequestCallback<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject submitStatus) {
                                            exit();
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            exit();
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                            exit();
                                        }
                                    });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (cmd == 6) {
                    // 会话关闭 直接挂断电话
                    exit();
                } else if (cmd == 11098) {
                    try {
                        JSONObject obj = JsonUtils.parse(content);
                        int type = JsonUtils.getInt(obj, "type");
                        SwitchConfig.putBoolean("LIVE_WALL_SWITCH", type == 1);
                        // 服务器下发的开关状态
                        updateLiveWallAbility(type == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cmd == 11087) {
                    // 获取新房间信息后切换房间
                    final VideoRequestCallback<JSONObject> callback = new VideoRequestCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject param) {
                            // 更新 token 后离开当前房间，在 onLeaveChannel 中重新加入
                            String token = JsonUtils.getString(param, "result");
                            VideoUIKit.getInstance().getMainMeetingInfo().setToken(token);
                            changeRoom(
                                    token,
                                    VideoUIKit.getInstance().getMainMeetingInfo().getUserId(),
                                    VideoUIKit.getInstance().getMainMeetingInfo().getChannelName());
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtil.showToast("" + code);
                            exit();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showToast("");
                            exit();
                        }
                    };
                    VideoManager.getInstance().fetchChangeRoomInfo(content, callback);
                } else if (cmd == 11107) {
                    try {
                        JSONObject obj = JsonUtils.parse(content);
                        angleY = JsonUtils.getInt(obj, "angle");
                        remoteRotate(angleY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        VideoUIKit.getInstance().addCmdCallback(11091, cmdCallBack);
        // 违规穿透
        if (mainMeetingInfo.isEnableLiveWall()) {
            VideoUIKit.getInstance().addCmdCallback(11099, cmdCallBack);
        }
        // 服务正常结束
        VideoUIKit.getInstance().addVideoCallback(6, cmdCallBack, false);
        // 直播墙开关
        VideoUIKit.getInstance().addCmdCallback(11098, cmdCallBack);
        // 强制切换房间
        VideoUIKit.getInstance().addCmdCallback(11087, cmdCallBack);
        // 远端画面旋转
        VideoUIKit.getInstance().addCmdCallback(11107, cmdCallBack);
    }

    /**
     * Rotates whichever view currently shows the remote stream, so the angle follows the stream
     * across swaps.
     */
    private void remoteRotate(int angle) {
        if (reverseLocalAndRemote) {
            rotateView(localUserVv, angle);
        } else {
            rotateView(remoteUserVv, angle);
        }
    }

    /**
     * A null view is ignored, and setRotation is skipped when the view already has that angle.
     */
    private void rotateView(View view, int angle) {
        if (view != null && view.getRotation() != angle) {
            view.setRotation(angle);
        }
    }

    /**
     * Flips the swap flag and rebinds both canvases: the local canvas goes to one view, and the
     * remote main or sub stream canvas goes to the other. Each view's visibility then follows the
     * flag of the stream it now holds. Afterwards the hint texts, mute icons and hint visibility
     * are refreshed for the new layout.
     */
    private void switchLocalAndRemote() {
        reverseLocalAndRemote = !reverseLocalAndRemote;
        if (reverseLocalAndRemote) {
            NERtcEx.getInstance().setupLocalVideoCanvas(remoteUserVv);
            if (enableRemoteSubVideo) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(localUserVv, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(localUserVv, remoteUserId);
            }
            remoteUserVv.setVisibility(enableLocalVideo ? View.VISIBLE : View.INVISIBLE);
            localUserVv.setVisibility((enableRemoteVideo || enableRemoteSubVideo) ? View.VISIBLE : View.INVISIBLE);
            // The remote angle moves to the view that now shows remote video, and the view now
            // showing local video is reset to 0 so the local picture is not left rotated.
            remoteRotate(angleY);
            // 远端的旋转全部归零
            rotateView(remoteUserVv, 0);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
            if (enableRemoteSubVideo) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(remoteUserVv, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, remoteUserId);
            }
            remoteUserVv.setVisibility((enableRemoteVideo || enableRemoteSubVideo) ? View.VISIBLE : View.INVISIBLE);
            localUserVv.setVisibility(enableLocalVideo ? View.VISIBLE : View.INVISIBLE);
            remoteRotate(angleY);
            // 远端的旋转全部归零
            rotateView(localUserVv, 0);
        }
        updateHintText();
        updateMuteStatus();
        // updateHintVisibility maps local and remote to the right text view through the new flag
        // value.
        updateHintVisibility(!enableLocalVideo, true);
        updateHintVisibility(!(enableRemoteVideo || enableRemoteSubVideo), false);

    }

    /**
     * The name falls back to the wait hint string, and the hint falls back to the meeting wait
     * hint. When swapped, the two texts trade text views.
     */
    private void updateHintText() {
        String userName = getString(R.string.remote_meeting_wait_hint);
        if (mainMeetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(mainMeetingInfo.getStaffInfo().getName())) {
            userName = mainMeetingInfo.getStaffInfo().getName();
        }
        String hintStr = getString(R.string.meeting_wait_hint);
        if (mainMeetingInfo.getStaffInfo() != null && !TextUtils.isEmpty(mainMeetingInfo.getStaffInfo().getHint())) {
            hintStr = mainMeetingInfo.getStaffInfo().getHint();
        }
        if (reverseLocalAndRemote) {
            waitHintTv.setText(userName);
            remoteHint.setText(hintStr);
        } else {
            waitHintTv.setText(hintStr);
            remoteHint.setText(userName);
        }
    }

    /**
     * On API 23 and later, without overlay permission, a dialog offers the overlay settings screen
     * with request code 0, and onActivityResult continues from there. Otherwise this goes straight
     * to the floating window.
     */
    private void startFloatVideoService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // 开启权限用于展示悬浮窗
                new AlertDialog.Builder(this)
                        .setMessage("当前未获取悬浮窗权限")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 0);
                            }
                        })
                        .setNegativeButton("", null)
                        .show();
                return;
            }
            intentToFloatService();

        } else {
            intentToFloatService();

        }
    }

    /**
     * Sets the flag, shows or hides the live wall icons, and registers or removes the 11099
     * callback to match. It is called from setViewsEnable with the stored switch and from command
     * 11098.
     */
    private void updateLiveWallAbility(boolean enableLiveWallSwitch) {
        enableLiveWall = enableLiveWallSwitch;
        setLivewallVisibility(enableLiveWallSwitch);
        if (enableLiveWall) {
            VideoUIKit.getInstance().addCmdCallback(11099, cmdCallBack);
        } else {
            VideoUIKit.getInstance().removeCmdCallback(11099, cmdCallBack);
        }
    }

    /**
     * saveConfig runs before the service starts so the shared MeetingInfo holds the current state.
     * The timer listener and command callbacks are removed before finishing. The channel is not
     * left, so the call keeps going in the floating window.
     */
    private void intentToFloatService() {
        saveConfig();
        startService(new Intent(this, FloatingVideoWindowService.class));
        TimerManager.getInstance().removeListener(timerListener);
        removeCmdCbsAndUnregister();
        finish();
    }

    /**
     * Maps an upStatus value to an icon: 0 and 6 show zero bars, 1 shows four, 2 three, 3 two, and
     * 4 or 5 one. Any other value leaves the icon unchanged.
     */
    private void updateNetStatus(int netQuality, boolean isRemote) {
        switch (netQuality) {
            case 0:
            case 6:
                updateNetStatusImage(R.drawable.ysf_wifi_zero, isRemote);
                break;
            case 1:
                updateNetStatusImage(R.drawable.ysf_wifi_four, isRemote);
                break;
            case 2:
                updateNetStatusImage(R.drawable.ysf_wifi_three, isRemote);
                break;
            case 3:
                updateNetStatusImage(R.drawable.ysf_wifi_two, isRemote);
                break;
            case 4:
            case 5:
                updateNetStatusImage(R.drawable.ysf_wifi_one, isRemote);
                break;
            default:
                break;
        }
    }

    private void updateNetStatusImage(int source, boolean isRemote) {
        // The remote icon is used when exactly one of isRemote and reverseLocalAndRemote is true.
        // For example, local quality while swapped goes to remoteNetStatus, the icon next to the
        // view that then shows the local camera.
        if (isRemote && !reverseLocalAndRemote || !isRemote && reverseLocalAndRemote) {
            remoteNetStatus.setImageResource(source);
        } else {
            localNetStatus.setImageResource(source);
        }
    }

    /**
     * Writes every flag the restore path needs into VideoManager's shared MeetingInfo, plus the
     * swap flag into VideoManager itself. Both callers run it before finishing this screen.
     */
    private void saveConfig() {
        VideoManager.getInstance().getMainMeetingInfo().setCameraOn(enableLocalVideo);
        VideoManager.getInstance().getMainMeetingInfo().setMicrophoneOn(enableLocalAudio);
        VideoManager.getInstance().getMainMeetingInfo().setVideoRatio(videoRatio);
        VideoManager.getInstance().getMainMeetingInfo().setRemoteUid(remoteUserId);
        VideoManager.getInstance().setReverseLocalAndRemote(reverseLocalAndRemote);
        VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(enableRemoteVideo);
        VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(enableRemoteSubVideo);
        VideoManager.getInstance().getMainMeetingInfo().setEnableLiveWall(enableLiveWall);
    }

    // -------------------配置SDK--------------------------
    private void setupNERtc() {
        // This activity is passed as the event listener, which is why the RtcEventListener
        // callbacks below receive the engine events.
        VideoManager.getInstance().initNERtc(this, mainMeetingInfo, this);
    }

    private void setViewsEnable() {
        setLocalVideoEnable(enableLocalVideo);
        setLocalAudioEnable(enableLocalAudio);
        setRatio(videoRatio);
        // Only network quality is used from the observer; the other stats callbacks are empty.
        NERtcEx.getInstance().setStatsObserver(new NERtcStatsObserver() {
            @Override
            public void onRtcStats(NERtcStats neRtcStats) {

            }

            @Override
            public void onLocalAudioStats(NERtcAudioSendStats neRtcAudioSendStats) {

            }

            @Override
            public void onRemoteAudioStats(NERtcAudioRecvStats[] neRtcAudioRecvStatsArr) {

            }

            @Override
            public void onLocalVideoStats(NERtcVideoSendStats neRtcVideoSendStats) {

            }

            @Override
            public void onRemoteVideoStats(NERtcVideoRecvStats[] neRtcVideoRecvStatsArr) {

            }

            @Override
            public void onNetworkQuality(NERtcNetworkQualityInfo[] neRtcNetworkQualityInfos) {
                if (neRtcNetworkQualityInfos == null || neRtcNetworkQualityInfos.length <= 0) {
                    return;
                }
                for (NERtcNetworkQualityInfo info : neRtcNetworkQualityInfos) {
                    // Entries are applied only for the tracked remote uid and the local uid, using
                    // each entry's upStatus; entries for other users are skipped.
                    if (info.userId == remoteUserId || info.userId == mainMeetingInfo.getUserId()) {
                        updateNetStatus(info.upStatus, info.userId == remoteUserId);
                    }
                }
            }

        });
        // Restores the last live wall switch that SwitchConfig stored from command 11098.
        updateLiveWallAbility(SwitchConfig.getBoolean("LIVE_WALL_SWITCH"));
    }

    /**
     * Sets the local capture size: 480 uses 480x848, 720 uses 720x1280 and 1080 uses 1080x1920.
     * Any other value gets 720x1280 but no icon change. videoRatio is always set to the value
     * passed in.
     */
    private void setRatio(VideoRatio ratio) {
        NERtcVideoConfig config = new NERtcVideoConfig();
        int[] resolution;
        if (ratio == VideoRatio.RATIO_480) {
            resolution = new int[]{480, 848};

        } else if (ratio == VideoRatio.RATIO_720) {
            resolution = new int[]{720, 1280};
        } else if (ratio == VideoRatio.RATIO_1080) {
            resolution = new int[]{1080, 1920};
        } else {
            resolution = new int[]{720, 1280};
        }
        config.width = resolution[0];
        config.height = resolution[1];
        NERtcEx.getInstance().setLocalVideoConfig(config);

        if (ratio == VideoRatio.RATIO_480) {
            ivRatio.setImageResource(R.drawable.ysf_ratio_480);
        } else if (ratio == VideoRatio.RATIO_720) {
            ivRatio.setImageResource(R.drawable.ysf_ratio_720);
        } else if (ratio == VideoRatio.RATIO_1080) {
            ivRatio.setImageResource(R.drawable.ysf_ratio_1080);
        }
        videoRatio = ratio;
    }

    /**
     * Removes all six command registrations. Both the float and screen share hand-offs and
     * leaveChannel use it, so a finished screen no longer handles commands.
     */
    private void removeCmdCbsAndUnregister() {
        VideoUIKit.getInstance().removeCmdCallback(11099, cmdCallBack);
        VideoUIKit.getInstance().removeVideoCallback(6, cmdCallBack, false);
        VideoUIKit.getInstance().removeCmdCallback(11087, cmdCallBack);
        VideoUIKit.getInstance().removeCmdCallback(11107, cmdCallBack);
        VideoUIKit.getInstance().removeCmdCallback(11091, cmdCallBack);
        VideoUIKit.getInstance().removeCmdCallback(11098, cmdCallBack);
    }

    /**
     * Cleanup runs whatever the engine returns: the video is released, the timer listener is
     * removed and the command callbacks are unregistered. It returns true only when leaveChannel
     * returned 0.
     */
    private boolean leaveChannel() {
        int code = NERtcEx.getInstance().leaveChannel();

        VideoManager.getInstance().releaseVideo();
        TimerManager.getInstance().removeListener(timerListener);
        removeCmdCbsAndUnregister();
        if (code == 0) {
            return true;
        }
        return false;
    }

    /**
     * Ends the call: leaves the channel, opens the next screen through the Unicorn service, and
     * finishes. Every hang-up path ends here.
     */
    private void exit() {
        leaveChannel();
        VideoUIKit.getInstance().getUnicornService().openActivity(this);
        finish();
    }

    // -------------------NRC SDK回调--------------------------
    // 加入频道回调
    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
        Log.i(TAG, "onJoinChannel result: " + result
                + " channelId: " + channelId
                + " elapsed: " + elapsed);
        if (result == 0) {
            joinedChannel = true;
            localUserVv.setVisibility(View.VISIBLE);
            updateHintVisibility(false, true);
            if (reverseLocalAndRemote) {
                remoteNetStatus.setVisibility(View.VISIBLE);
            } else {
                localNetStatus.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Picks waitHintTv when exactly one of local and reverseLocalAndRemote is true; otherwise it
     * picks remoteHint. For example, the remote hint while swapped goes to waitHintTv.
     */
    private void updateHintVisibility(boolean visible, boolean local) {
        if (reverseLocalAndRemote && !local || !reverseLocalAndRemote && local) {
            waitHintTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            remoteHint.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    // 频道离开回调

    @Override
    public void onLeaveChannel(int result) {
        Log.i(TAG, "onLeaveChannel result: " + result);
        if (needChangeRoom) {
            joinChannel(mainMeetingInfo.getToken(), mainMeetingInfo.getUserId(), mainMeetingInfo.getChannelName());
            needChangeRoom = false;

        }
    }

    // 用户加入通知回调
    @Override
    public void onUserJoined(long uid) {
        Log.i(TAG, "onUserJoined uid: " + uid);
        if (null == remoteUserVv.getTag()) {
            remoteUserVv.setTag(uid);
            remoteUserId = uid;
            if (reverseLocalAndRemote) {
                localNetStatus.setVisibility(View.VISIBLE);
            } else {
                remoteNetStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the remote hint is toggled here; view visibility is handled by the callers.
     */
    private void setRemoteVideoEnabled(boolean enable) {
        updateHintVisibility(!enable, false);
    }

    // 用户退出通知回调
    @Override
    public void onUserLeave(long uid, int reason) {
        Log.i(TAG, "onUserLeave uid: " + uid + " reason: " + reason);
        if (!isCurrentUser(uid)) {
            return;
        }
        // Clearing the tag lets the next onUserJoined start tracking a new remote user.
        remoteUserVv.setTag(null);
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false); //取消订阅主流视频
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);//取消订阅辅流视频
        enableRemoteVideo = false;
        enableRemoteSubVideo = false;
        setRemoteVideoEnabled(false);

        if (reverseLocalAndRemote) {
            localUserVv.setVisibility(View.INVISIBLE);
            localNetStatus.setVisibility(View.INVISIBLE);
        } else {
            remoteUserVv.setVisibility(View.INVISIBLE);
            remoteMute.setVisibility(View.GONE);
            remoteNetStatus.setVisibility(View.INVISIBLE);
        }

    }

    // 对方打开音频
    @Override
    public void onUserAudioStart(long uid) {
        Log.i(TAG, "onUserAudioStart uid: " + uid);
        enableRemoteAudio = true;
        updateMuteStatus();
    }

    // 对方关闭音频
    @Override
    public void onUserAudioStop(long uid) {
        Log.i(TAG, "onUserAudioStop, uid=" + uid);
        enableRemoteAudio = false;
        updateMuteStatus();
    }

    // 对方打开视频
    @Override
    public void onUserVideoStart(long uid, int maxProfile) {
        Log.i(TAG, "onUserVideoStart uid: " + uid + " profile: " + maxProfile);
        if (!isCurrentUser(uid)) {
            return;
        }
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);

        if (reverseLocalAndRemote) {
            NERtcEx.getInstance().setupRemoteVideoCanvas(localUserVv, uid);
            localUserVv.setVisibility(View.VISIBLE);
        } else {
            NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, uid);
            remoteUserVv.setVisibility(View.VISIBLE);
        }
        enableRemoteVideo = true;
        setRemoteVideoEnabled(true);
    }

    /**
     * remoteUserId comes from the saved MeetingInfo. The tag is set only when it is non-zero, so
     * isCurrentUser keeps matching events from that user.
     */
    private void restoreRemoteUserVv() {
        remoteUserId = mainMeetingInfo.getRemoteUid();
        if (remoteUserId != 0) {
            remoteUserVv.setTag(remoteUserId);
        }
        (reverseLocalAndRemote ? localUserVv : remoteUserVv).setVisibility((enableRemoteVideo || enableRemoteSubVideo) ? View.VISIBLE : View.INVISIBLE);
        updateHintVisibility(!(enableRemoteVideo || enableRemoteSubVideo), false);
    }

    /**
     * Only the joined flag and the local hint are restored; setUpLocalAndRemote binds the canvas.
     */
    private void restoreLocalUserVv() {
        joinedChannel = true;
        updateHintVisibility(!enableLocalVideo, true);
    }

    /**
     * Rebinds both canvases for the current swap state. The remote one uses the sub stream call
     * when the sub stream is on, otherwise the main stream call.
     */
    private void setUpLocalAndRemote() {
        if (reverseLocalAndRemote) {
            if (enableRemoteSubVideo) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(localUserVv, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(localUserVv, remoteUserId);
            }
            NERtcEx.getInstance().setupLocalVideoCanvas(remoteUserVv);
        } else {
            NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
            if (enableRemoteSubVideo) {
                NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(remoteUserVv, remoteUserId);
            } else {
                NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, remoteUserId);
            }
        }
    }

    // 对方关闭视频
    @Override
    public void onUserVideoStop(long uid) {
        Log.i(TAG, "onUserVideoStop, uid=" + uid);
        if (!isCurrentUser(uid)) {
            return;
        }
        enableRemoteVideo = false;
        // 如果辅流在推流就不清空画面
        if (enableRemoteSubVideo) {
            return;
        }
        if (reverseLocalAndRemote) {
            localUserVv.setVisibility(View.INVISIBLE);
        } else {
            remoteUserVv.setVisibility(View.INVISIBLE);
        }
        setRemoteVideoEnabled(false);
    }

    // 网络断开回调
    @Override
    public void onDisconnect(int reason) {
        Log.i(TAG, "onDisconnect reason: " + reason);
        if (reason != 0) {
            VideoHttpClient.videoHangUp(HangUpReason.NET_ERROR, null);
            exit();
        }
    }

    // 身份切换回调
    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
        Log.i(TAG, "onUserAudioStart old: " + oldRole + ", newRole : " + newRole);
    }

    /**
     * setTag(uid) boxed the uid to a Long, and equals(uid) boxes the argument to a Long too, so
     * the check compares values. A null tag means no remote user is tracked.
     */
    private boolean isCurrentUser(long uid) {
        Object obj = remoteUserVv.getTag();
        Log.i(TAG, "isCurrentUser tag=" + obj);
        if (obj != null && obj.equals(uid)) {
            return true;
        }
        return false;
    }

    // --------------------------------

    private void changeAudioEnable() {
        enableLocalAudio = !enableLocalAudio;
        mainMeetingInfo.setMicrophoneOn(enableLocalAudio);
        setLocalAudioEnable(enableLocalAudio);
    }

    private void changeVideoEnable() {
        enableLocalVideo = !enableLocalVideo;
        setLocalVideoEnable(enableLocalVideo);
    }

    /**
     * Turns the engine microphone on or off, sets the button icon and refreshes the mute icons.
     */
    private void setLocalAudioEnable(boolean enable) {
        NERtcEx.getInstance().enableLocalAudio(enable);
        enableAudioIb.setImageResource(enable ? R.drawable.ysf_voice_on : R.drawable.ysf_voice_off);
        updateMuteStatus();
    }

    /**
     * While swapped, localMute shows the remote audio state and remoteMute shows the local one, so
     * each icon stays with the view that shows that user's video.
     */
    private void updateMuteStatus() {
        if (reverseLocalAndRemote) {
            localMute.setVisibility(enableRemoteAudio ? View.GONE : View.VISIBLE);
            remoteMute.setVisibility(enableLocalAudio ? View.GONE : View.VISIBLE);
        } else {
            localMute.setVisibility(enableLocalAudio ? View.GONE : View.VISIBLE);
            remoteMute.setVisibility(enableRemoteAudio ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Turns the engine camera on or off, shows or hides the view that holds local video, and shows
     * the local hint while the camera is off.
     */
    private void setLocalVideoEnable(boolean enable) {
        NERtcEx.getInstance().enableLocalVideo(enable);
        enableVideoIb.setImageResource(enable ? R.drawable.ysf_video_on : R.drawable.ysf_video_off);

        if (reverseLocalAndRemote) {
            remoteUserVv.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        } else {
            localUserVv.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
        updateHintVisibility(!enable, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_audio) {
            if (!enableLocalAudio) {
                //获取服务接口
                UnicornService service = ServiceHelper.getService(UnicornService.class);
                if (service == null) {
                    return;
                }
                service.requestPermissions(this, Arrays.asList(Manifest.permission.RECORD_AUDIO), 9, new VideoRequestCallback<String>() {
                    @Override
                    public void onSuccess(String param) {
                        changeAudioEnable();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showToast(R.string.ysf_no_permission_audio);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
            } else {
                changeAudioEnable();
            }
        } else if (id == R.id.ib_leave) {
            VideoHttpClient.videoHangUp(HangUpReason.USER_HANGUP, null);
            exit();
        } else if (id == R.id.ib_video) {
            if (!enableLocalVideo) {
                //获取服务接口
                UnicornService service = ServiceHelper.getService(UnicornService.class);
                if (service == null) {
                    return;
                }
                service.requestPermissions(MainMeetingActivity.this,
                        Arrays.asList(Manifest.permission.CAMERA), 9, new VideoRequestCallback<String>() {
                            @Override
                            public void onSuccess(String param) {
                                changeVideoEnable();
                            }

                            @Override
                            public void onFailed(int code) {
                                ToastUtil.showToast(R.string.ysf_no_permission_camera);
                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
            } else {
                changeVideoEnable();
            }

        } else if (id == R.id.img_camera_flip) {
            NERtcEx.getInstance().switchCamera();
        } else if (id == R.id.iv_ratio) {
            ratioOptions.show();
        } else if (id == R.id.iv_float) {
            if (remoteUserId == 0) {
                Toast.makeText(this, R.string.float_forbidden_before_user_joined,
                        Toast.LENGTH_LONG).show();
                return;
            }
            startFloatVideoService();
        } else if (id == R.id.v_local_user_bg) {
            switchLocalAndRemote();
        } else if (id == R.id.iv_share) {
            if (remoteUserId == 0) {
                Toast.makeText(this, "远端客服未加入房间，不能开启屏幕共享", Toast.LENGTH_LONG).show();
                return;
            }
            startScreenShare();
        }
    }

    /**
     * Mirrors intentToFloatService: state is saved first, then listeners are removed and the
     * screen finishes. The channel is not left.
     */
    private void intentToScreenShare() {
        saveConfig();
        ScreenShareActivity.startScreenShare(this);
        TimerManager.getInstance().removeListener(timerListener);
        removeCmdCbsAndUnregister();
        finish();
    }

    /**
     * Same overlay check as the floating window, but with request code 10, which onActivityResult
     * routes to screen share.
     */
    private void startScreenShare() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // 开启权限用于展示悬浮窗
                new AlertDialog.Builder(this)
                        .setMessage("请开启悬浮窗权限，以便于随时地回到屏幕共享控制页面")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 10);
                            }
                        })
                        .setNegativeButton("", null)
                        .show();
                return;

            }
            intentToScreenShare();
        } else {
            intentToScreenShare();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(MainMeetingActivity.this, "", Toast.LENGTH_SHORT).show();
            } else {
                // 延迟一秒再进入悬浮窗或屏幕共享
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (requestCode == 0) {
                            intentToFloatService();
                        } else {
                            intentToScreenShare();
                        }
                    }
                }, 1000);
            }
        }
    }


    @Override
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {
        Log.i(TAG, "onUserSubStreamVideoStart uid: " + uid);
        enableRemoteSubVideo = true;
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true);// 订阅对端辅流视频
        setRemoteVideoEnabled(true);
        if (reverseLocalAndRemote) {
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(localUserVv, uid);
            localUserVv.setVisibility(View.VISIBLE);
        } else {
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(remoteUserVv, uid);
            remoteUserVv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserSubStreamVideoStop(long uid) {
        enableRemoteSubVideo = false;
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);// 取消订阅对端辅流视频
        NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, uid);
        // 如果有主流视频，那么不清空远端用户画面，直接return
        if (enableRemoteVideo) {
            return;
        }
        if (reverseLocalAndRemote) {
            localUserVv.setVisibility(View.INVISIBLE);
        } else {
            remoteUserVv.setVisibility(View.INVISIBLE);
        }
        updateHintVisibility(true, false);
    }
}
