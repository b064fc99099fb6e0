/*
 * Shows the ringing screen for an incoming video call and the waiting screen for an outgoing one,
 * using the meeting info and call direction held by the VideoUIKit singleton. onCreate reads that
 * meeting info, lays out the buttons for the call direction, wires the listeners and registers for
 * commands and video events. The local buttons and the commands that arrive in onReceive all end
 * by closing the screen. Some of them first start the video through VideoManager, and others first
 * hang up or show a toast. The callbacks registered in onClickEvent must be removed one for one in
 * onDestroy.
 */
package com.qiyukf.videomodule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.constant.CallDirection;
import com.qiyukf.videomodule.constant.HangUpReason;
import com.qiyukf.videomodule.model.MeetingInfo;
import com.qiyukf.videomodule.manage.VideoHttpClient;
import com.qiyukf.videomodule.manage.VideoManager;
import com.qiyukf.videomodule.manage.VideoUIKit;
import com.qiyukf.videomodule.view.SwitchButton;
import com.qiyukf.videomodule.view.headView.HeadImageView;

import org.json.JSONObject;

/**
 * 接听 和 拨打电话界面
 */
public class AnswerAndDialingActivity extends BaseActivity implements CmdCallback {

    private LinearLayout mDenyLl, mAnswerLl, mHangUpLl, mPrivacyLl, mOutLl;
    private ImageView mDenyIv, mAnswerIv, mHangUpIv;
    private TextView mStaffNameTv, mTips, mPrivacyTv, mInTv, mQueueTv;
    private HeadImageView mHeadImageView;
    private SwitchButton mMicrophoneSb, mCameraSb;
    private CheckBox mPrivacyCb;
    /**
     * Read once from VideoUIKit in initData. The microphone and camera switches write into it, and
     * it is the object handed to startVideo.
     */
    private MeetingInfo mMainMeetingInfo;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AnswerAndDialingActivity.class);
        // NEW_TASK lets callers launch this from a non-Activity context such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_answer_dialog);
        initData();
        // initData has already called finish when the info is missing, so return here to skip view
        // setup that would dereference null.
        if (mMainMeetingInfo == null) {
            return;
        }
        initView();
        onClickEvent();
    }


    private void initData() {
        mMainMeetingInfo = VideoUIKit.getInstance().getMainMeetingInfo();
        if (mMainMeetingInfo == null) {
            Toast.makeText(this, "数据传输错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void initView() {
        mHeadImageView = findViewById(R.id.ysf_answer_dialog_avatar_iv);
        mStaffNameTv = findViewById(R.id.ysf_answer_dialog_name_tv);
        mInTv = findViewById(R.id.ysf_answer_dialog_in_tv);
        mTips = findViewById(R.id.ysf_answer_dialog_tips_tv);
        mMicrophoneSb = findViewById(R.id.ysf_answer_dialog_microphone_sb);
        mCameraSb = findViewById(R.id.ysf_answer_dialog_camera_sb);
        mPrivacyCb = findViewById(R.id.ysf_answer_dialog_privacy_cb);
        mDenyIv = findViewById(R.id.ysf_answer_dialog_deny_Iv);
        mAnswerIv = findViewById(R.id.ysf_answer_dialog_answer_Iv);
        mHangUpIv = findViewById(R.id.ysf_answer_dialog_hang_up_Iv);
        mPrivacyTv = findViewById(R.id.ysf_answer_dialog_privacy_tv);
        // Underlines the privacy text so it reads as a tappable link.
        mPrivacyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDenyLl = findViewById(R.id.ysf_answer_dialog_deny_ll);
        mAnswerLl = findViewById(R.id.ysf_answer_dialog_answer_ll);
        mHangUpLl = findViewById(R.id.ysf_answer_dialog_hang_up_ll);
        mPrivacyLl = findViewById(R.id.ysf_answer_dialog_privacy_ll);
        mOutLl = findViewById(R.id.ysf_answer_dialog_out_ll);
        mQueueTv = findViewById(R.id.ysf_answer_dialog_queue_tv);

        // 按会议信息设置麦克风和摄像头开关
        mMicrophoneSb.setCheck(mMainMeetingInfo.isMicrophoneOn());
        // The switches start from the meeting's stored mic and camera state, so the tips text and
        // the switches agree from the start.
        mCameraSb.setCheck(mMainMeetingInfo.isCameraOn());

        // Answering stays disabled until the privacy box is ticked, or until the code below finds
        // there is no protocol URL.
        mAnswerIv.setEnabled(false);

        // 呼出
        if (CallDirection.Out == VideoUIKit.getInstance().getVideoDirection()) {
            mOutLl.setVisibility(View.VISIBLE);
            // In an outgoing call this view first shows the call number; later event 15 or 6
            // updates it with the received content.
            mQueueTv.setText(VideoUIKit.getInstance().getCallNumber());
            mHangUpLl.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the layout positions unchanged while hiding the
            // privacy row and staff name.
            mPrivacyLl.setVisibility(View.INVISIBLE);
            mStaffNameTv.setVisibility(View.INVISIBLE);
        } else {// 呼入
            mInTv.setVisibility(View.VISIBLE);
            mDenyLl.setVisibility(View.VISIBLE);
            mAnswerLl.setVisibility(View.VISIBLE);
            //无隐私协议则隐藏相关view
            if (TextUtils.isEmpty(VideoUIKit.getInstance().getProtocolUrl())) {
                mPrivacyLl.setVisibility(View.INVISIBLE);
                mAnswerIv.setEnabled(true);
            }
        }

        // getDimension returns pixels as a float; the cast truncates it for the avatar size.
        int size = (int) getResources().getDimension(R.dimen.ysf_margin_80dp);
        mHeadImageView.loadBuddyAvatar(mMainMeetingInfo.getUserInfo().getStaffAvatar(), size);
        mStaffNameTv.setText(mMainMeetingInfo.getUserInfo().getStaffName());

        // Run once here so the tip matches the initial switch state; the switch listeners call it
        // again after each change.
        setTips();
    }


    /**
     * 点击事件
     */
    private void onClickEvent() {
        mMicrophoneSb.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Writes straight into the meeting info so the chosen state is carried into
                // startVideo when the user answers.
                mMainMeetingInfo.setMicrophoneOn(checkState);
                setTips();
            }
        });

        mCameraSb.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                mMainMeetingInfo.setCameraOn(checkState);
                setTips();
            }
        });
        mPrivacyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking the box disables answering again.
                mAnswerIv.setEnabled(isChecked);
            }
        });

        mDenyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed, so the screen closes without waiting for the hang-up
                // result.
                VideoHttpClient.videoHangUp(HangUpReason.REJECT, null);
                ToastUtil.showToast(HangUpReason.REJECT.getMessage());
                finish();
            }
        });

        mAnswerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends command 11095 with the current session id before the video starts. The
                // screen then finishes, so it never returns here after answering.
                VideoUIKit.getInstance().getUnicornService().sendCmd(11095, VideoUIKit.getInstance().getSessionId());
                VideoManager.getInstance().startVideo(AnswerAndDialingActivity.this, mMainMeetingInfo);
                finish();
            }
        });

        mPrivacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUIKit.getInstance().getUnicornService().onUrlClick(AnswerAndDialingActivity.this, VideoUIKit.getInstance().getProtocolUrl());
            }
        });

        mHangUpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoHttpClient.videoHangUp(HangUpReason.GUEST_QUIT, null);
                finish();
            }
        });

        // Each id and flag registered here must match a remove call in onDestroy; otherwise this
        // destroyed activity would keep receiving callbacks.
        VideoUIKit.getInstance().addCmdCallback(11087, this);
        VideoUIKit.getInstance().addVideoCallback(15, this, false);
        VideoUIKit.getInstance().addVideoCallback(6, this, false);
        VideoUIKit.getInstance().addCmdCallback(11091, this);
    }

    /**
     * 显示麦克风/摄像头关闭提示
     */
    private void setTips() {
        mTips.setVisibility(View.VISIBLE);
        // Picks a tip from the two flags. For example, mic on and camera off gives the camera-off
        // text; both on hides the tip.
        if (!mMainMeetingInfo.isMicrophoneOn() && !mMainMeetingInfo.isCameraOn()) {
            mTips.setText("该视频默认关闭麦克风/摄像头，请放心接听");
        } else if (mMainMeetingInfo.isMicrophoneOn() && !mMainMeetingInfo.isCameraOn()) {
            mTips.setText("该视频默认关闭摄像头，请放心接听");
        } else if (!mMainMeetingInfo.isMicrophoneOn() && mMainMeetingInfo.isCameraOn()) {
            mTips.setText("该视频默认关闭麦克风，请放心接听");
        } else {
            mTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the four registrations in onClickEvent. These removals also run when onCreate
        // returned early and nothing was registered.
        VideoUIKit.getInstance().removeCmdCallback(11087, this);
        VideoUIKit.getInstance().removeVideoCallback(15, this, false);
        VideoUIKit.getInstance().removeVideoCallback(6, this, false);
        VideoUIKit.getInstance().removeCmdCallback(11091, this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 不可以返回
    }


    @Override
    public void onReceive(int cmd, String content) {
        // All cases parse content as JSON here, but cases 15 and 6 use the raw string instead.
        JSONObject json = JsonUtils.parse(content);
        Log.e("拨打和接听界面 onReceive: ", cmd + " ----- " + content);
        switch (cmd) {
            case 11087:
                // Stores the room, session, user and staff details from command 11087 in the
                // meeting info held by VideoUIKit.
                VideoUIKit.getInstance().getMainMeetingInfo().setChannelName(JsonUtils.getString(json, "roomName"));
                VideoUIKit.getInstance().setSessionId(JsonUtils.getString(json, "sessionid"));

                JSONObject jsonObject = JsonUtils.getJsonObject(json, "userInfoV2");
                VideoUIKit.getInstance().getMainMeetingInfo().getUserInfo().setUserName(JsonUtils.getString(jsonObject, "name"));

                JSONObject staffInfo = JsonUtils.getJsonObject(json, "staffInfoV2");
                VideoUIKit.getInstance().getMainMeetingInfo().getUserInfo().setStaffName(JsonUtils.getString(staffInfo, "name"));
                VideoUIKit.getInstance().getMainMeetingInfo().getUserInfo().setStaffAvatar(JsonUtils.getString(staffInfo, "avatar"));

                // Prefixes the session id with "9" to build the numeric user id. For example,
                // session id "123" gives uid "9123" and user id 9123. parseLong throws unless the
                // session id is all digits.
                String uid = "9" + VideoUIKit.getInstance().getSessionId();
                VideoUIKit.getInstance().setUserId(Long.parseLong(uid));
                Log.e("getToken: ", "uid: " + uid);
                // 获取token 号
                VideoHttpClient.getToken(uid, new VideoRequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String token = JsonUtils.getString(object, "result");
                        VideoUIKit.getInstance().getMainMeetingInfo().setToken(token);
                        VideoManager.getInstance().startVideo(AnswerAndDialingActivity.this, mMainMeetingInfo);
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtil.showToast("请求失败,请稍候重试: " + code);
                        finish();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtil.showToast("请求错误,请稍候重试");
                        finish();
                    }
                });
                break;

            case 15:
            case 6:
                // Content "-1" closes the screen; any other value is shown as text in the queue
                // view. The break inside the if prevents falling through to finish.
                if (!"-1".equals(content)) {
                    mQueueTv.setText(content);
                    break;
                }

                finish();
                break;

            case 11091: // 结束会话
                // The "type" integer is mapped to a hang-up reason. If no reason matches, the
                // toast is skipped, but the screen still closes.
                HangUpReason reason = HangUpReason.fromType(JsonUtils.getInt(JsonUtils.parse(content), "type"));
                if (reason != null) {
                    ToastUtil.showToast(reason.getMessage());
                }
                finish();
                break;
        }
    }
}
