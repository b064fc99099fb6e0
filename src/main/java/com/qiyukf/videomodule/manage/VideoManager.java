/*
 * Runs the call on this side: it opens MainMeetingActivity with the meeting info and starts the
 * NERtc engine with one callback. That callback relays each overridden event on the main thread to
 * whichever RtcEventListener is current. A successful join starts the duration timer, and
 * releaseVideo stops it and resets the engine, the listener and both flags. setRtcCallback can
 * swap the event target while the call runs. The meeting info itself lives in VideoUIKit;
 * fetchChangeRoomInfo updates it there before asking for a new token.
 */
package com.qiyukf.videomodule.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.activity.MainMeetingActivity;
import com.qiyukf.videomodule.model.MeetingInfo;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.callback.RtcEventListener;
import com.qiyukf.videomodule.util.timer.TimerManager;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * The call itself: opens the meeting screen, runs the video engine and hands its events to the
 * screen or window that shows the call. It shares the meeting info with VideoUIKit.
 */
public class VideoManager {

    private static final VideoManager INSTANCE = new VideoManager();

    /**
     * The one target of engine events; while it is null, forward drops them.
     */
    private RtcEventListener rtcCallback;
    /**
     * Kept in the singleton rather than the activity, so it outlives a reopened meeting screen
     * until releaseVideo sets it back to false.
     */
    private boolean reverseLocalAndRemote;
    /**
     * VideoUIKit.receiveInvitation ignores any invitation while this is true.
     */
    private boolean videoMeetingOpened;

    private final NERtcCallback engineCallback = new NERtcCallback() {
        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            // A result of 0 starts the timer. TimerManager.start does nothing while a count runs,
            // so a second join, such as after a room change, keeps counting from the first join.
            if (result == 0) {
                TimerManager.getInstance().start();
            }
            forward(l -> l.onJoinChannel(result, channelId, elapsed, uid));
        }

        @Override
        public void onLeaveChannel(int result) {
            forward(l -> l.onLeaveChannel(result));
        }

        @Override
        public void onUserJoined(long uid) {
            forward(l -> l.onUserJoined(uid));
        }

        @Override
        public void onUserLeave(long uid, int reason) {
            forward(l -> l.onUserLeave(uid, reason));
        }

        @Override
        public void onUserAudioStart(long uid) {
            forward(l -> l.onUserAudioStart(uid));
        }

        @Override
        public void onUserAudioStop(long uid) {
            forward(l -> l.onUserAudioStop(uid));
        }

        @Override
        public void onUserVideoStart(long uid, int maxProfile) {
            forward(l -> l.onUserVideoStart(uid, maxProfile));
        }

        @Override
        public void onUserVideoStop(long uid) {
            forward(l -> l.onUserVideoStop(uid));
        }

        @Override
        public void onDisconnect(int reason) {
            forward(l -> l.onDisconnect(reason));
        }

        @Override
        public void onClientRoleChange(int oldRole, int newRole) {
            forward(l -> l.onClientRoleChange(oldRole, newRole));
        }

        @Override
        public void onUserSubStreamVideoStart(long uid, int maxProfile) {
            forward(l -> l.onUserSubStreamVideoStart(uid, maxProfile));
        }

        @Override
        public void onUserSubStreamVideoStop(long uid) {
            forward(l -> l.onUserSubStreamVideoStop(uid));
        }
    };

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public MeetingInfo getMainMeetingInfo() {
        return VideoUIKit.getInstance().getMainMeetingInfo();
    }

    /** Opens the meeting screen for the call, which then joins it. */
    public void startVideo(Context context, MeetingInfo info) {
        openMeeting(context, info, false);
    }

    /** Opens the meeting screen again on the running call, as it was left. */
    public void startVideoBack(Context context) {
        openMeeting(context, getMainMeetingInfo(), true);
    }

    private void openMeeting(Context context, MeetingInfo info, boolean back) {
        // FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an
        // activity, such as the application context.
        context.startActivity(new Intent(context, MainMeetingActivity.class)
                .putExtra(MainMeetingActivity.EXTRA_MEETING_INFO, info)
                .putExtra(MainMeetingActivity.EXTRA_BACK_FROM_FLOAT, back)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void initNERtc(Context context, MeetingInfo info, RtcEventListener listener) {
        // The listener is set before the engine is created, so events raised during init already
        // reach it. The app key comes from VideoUIKit.init.
        setRtcCallback(listener);
        NERtcEx.getInstance().init(context.getApplicationContext(), VideoUIKit.getInstance().getAppKey(), engineCallback);
    }

    /** Where the engine's events go from now on. */
    public void setRtcCallback(RtcEventListener listener) {
        rtcCallback = listener;
    }

    public boolean isReverseLocalAndRemote() {
        return reverseLocalAndRemote;
    }

    public void setReverseLocalAndRemote(boolean reverseLocalAndRemote) {
        this.reverseLocalAndRemote = reverseLocalAndRemote;
    }

    public boolean isVideoMeetingOpened() {
        return videoMeetingOpened;
    }

    public void setVideoMeetingOpened(boolean videoMeetingOpened) {
        this.videoMeetingOpened = videoMeetingOpened;
    }

    /** Ends the call on this side: the engine, the duration and the event target. */
    public void releaseVideo() {
        NERtcEx.getInstance().release();
        TimerManager.getInstance().stop();
        // Clearing the listener after release means a forward still queued on the main thread
        // finds null and drops its event.
        rtcCallback = null;
        reverseLocalAndRemote = false;
        videoMeetingOpened = false;
    }

    /**
     * The service moves the call to another room (command 11087): the room and session are taken
     * into the meeting info and the server gives the token for the new room.
     */
    public void fetchChangeRoomInfo(String content, VideoRequestCallback<JSONObject> callback) {
        JSONObject room = JsonUtils.parse(content);
        String roomName = JsonUtils.getString(room, "roomName");
        // The uid is "9" followed by the session id. For example, session "12345" gives uid
        // "912345" and user id 912345. If the content is not JSON or has no sessionid, getString
        // returns "" and the uid becomes 9.
        String uid = "9" + JsonUtils.getString(room, "sessionid");
        try {
            VideoUIKit.getInstance().setUserId(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            // A session id too long for a long fails here before anything is changed. This
            // callback runs on the caller's thread, unlike the HTTP answers, which arrive on the
            // main thread.
            callback.onException(e);
            return;
        }
        VideoUIKit.getInstance().setSessionId(JsonUtils.getString(room, "sessionid"));
        // The room name is written before the token request, so a later getToken uses the new
        // room.
        getMainMeetingInfo().setChannelName(roomName);
        VideoHttpClient.changeRoom(uid, roomName, callback);
    }

    /**
     * rtcCallback is read when the event is delivered, not when it arrived, so a listener swapped
     * or cleared in between gets or misses it.
     */
    private void forward(final Consumer<RtcEventListener> event) {
        Runnable deliver = () -> {
            if (rtcCallback != null) {
                event.accept(rtcCallback);
            }
        };
        // On the main thread the event is delivered at once; from another thread it is posted to
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
