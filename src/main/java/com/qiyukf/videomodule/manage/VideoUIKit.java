package com.qiyukf.videomodule.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.basemodule.interfaces.UnicornService;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.activity.AnswerAndDialingActivity;
import com.qiyukf.videomodule.constant.CallDirection;
import com.qiyukf.videomodule.model.MeetingInfo;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.util.callback.CmdCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video module's entry: the session's video state (the meeting info, the call's direction, the
 * session), the customer-service core's services, and the callbacks registered per command code,
 * which get the commands the core receives on the main thread.
 */
public class VideoUIKit {

    /** The video command the user's side sends to call the service. */
    public static final int CMD_CALL_REQUEST = 11090;

    private static final VideoUIKit INSTANCE = new VideoUIKit();

    private final Map<Integer, List<CmdCallback>> callbacks = new HashMap<>();
    private Context context;
    private String appKey;
    private UnicornService unicornService;
    private MeetingInfo mainMeetingInfo;
    private CallDirection videoDirection = CallDirection.In;
    private String callNumber;
    private String protocolUrl;
    private String sessionId;

    public static VideoUIKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, UnicornService unicornService) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.unicornService = unicornService;
        // a new start of the module has no call
        callbacks.clear();
        mainMeetingInfo = null;
        VideoManager.getInstance().releaseVideo();
    }

    /** A call invitation from the service: the meeting info is filled and, with the token in, the call rings. */
    public void receiveInvitation(String json) {
        if (VideoManager.getInstance().isVideoMeetingOpened()) {
            return;
        }
        JSONObject invitation = JsonUtils.parse(json);
        MeetingInfo info = new MeetingInfo();
        info.setChannelName(JsonUtils.getString(invitation, "roomName"));
        JSONObject staff = JsonUtils.getJsonObject(invitation, "staffInfo");
        info.setStaffInfo(new MeetingInfo.StaffInfo(JsonUtils.getString(staff, "name"),
                JsonUtils.getString(staff, "avatar"), JsonUtils.getString(staff, "hint")));
        JSONObject hints = JsonUtils.getJsonObject(invitation, "hintConfig");
        if (hints != null) {
            info.setHintConfig(new MeetingInfo.HintConfig(JsonUtils.getString(hints, "waitHint")));
        }
        mainMeetingInfo = info;
        videoDirection = CallDirection.In;
        protocolUrl = JsonUtils.getString(invitation, "protocolUrl");
        sessionId = JsonUtils.getString(invitation, "sessionid");
        String uid = "9" + sessionId;
        setUserId(Long.parseLong(uid));
        VideoHttpClient.getToken(uid, new VideoRequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                info.setToken(JsonUtils.getString(result, "result"));
                AnswerAndDialingActivity.startActivity(context);
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showToast("请求失败,请稍候重试: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showToast("请求错误,请稍候重试");
            }
        });
    }

    /** Calls the service from the session's chat: the call screen waits, showing the call's number. */
    public void callOut(Context from, String sessionId) {
        mainMeetingInfo = new MeetingInfo();
        videoDirection = CallDirection.Out;
        callNumber = sessionId;
        protocolUrl = null;
        this.sessionId = sessionId;
        unicornService.sendCmd(CMD_CALL_REQUEST, sessionId);
        AnswerAndDialingActivity.startActivity(from);
    }

    public void addCmdCallback(int code, CmdCallback callback) {
        List<CmdCallback> registered = callbacks.get(code);
        if (registered == null) {
            registered = new ArrayList<>();
            callbacks.put(code, registered);
        }
        if (!registered.contains(callback)) {
            registered.add(callback);
        }
    }

    public void removeCmdCallback(int code, CmdCallback callback) {
        List<CmdCallback> registered = callbacks.get(code);
        if (registered != null) {
            registered.remove(callback);
        }
    }

    /**
     * Registers for a session event (6 session closed, 15 queue news, -2 close the share float).
     * Events are not kept for callbacks that register later, so sticky has to be false.
     */
    public void addVideoCallback(int code, CmdCallback callback, boolean sticky) {
        addCmdCallback(code, callback);
    }

    public void removeVideoCallback(int code, CmdCallback callback, boolean sticky) {
        removeCmdCallback(code, callback);
    }

    /**
     * Hands a command to the callbacks registered for its code, on the main thread. A callback
     * removed by an earlier one during the same delivery is skipped.
     */
    public void parseReceiveCmd(final int code, final String content) {
        Runnable deliver = () -> {
            List<CmdCallback> registered = callbacks.get(code);
            if (registered == null) {
                return;
            }
            for (CmdCallback callback : new ArrayList<>(registered)) {
                if (registered.contains(callback)) {
                    callback.onReceive(code, content);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public UnicornService getUnicornService() {
        return unicornService;
    }

    public MeetingInfo getMainMeetingInfo() {
        return mainMeetingInfo;
    }

    public CallDirection getVideoDirection() {
        return videoDirection;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The user's own uid in the call's room. */
    public void setUserId(long userId) {
        mainMeetingInfo.setUserId(userId);
    }
}
