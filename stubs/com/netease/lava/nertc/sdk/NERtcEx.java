/*
 * Stand-in for the real-time video engine (not rebuilt: it renders and sends nothing). It keeps
 * the room it joined and answers through the engine callback on the main thread: joining needs a
 * token, screen capture needs a joined room and the capture consent, and recording the device's
 * audio needs a capture and the RECORD_AUDIO permission. The far end (the staff) is played by the
 * remote* methods, which the tests and the start example call.
 */
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

import java.util.HashMap;
import java.util.Map;

public class NERtcEx {

    private static final NERtcEx ENGINE = new NERtcEx();

    private final Map<Long, IVideoRender> remoteCanvases = new HashMap<>();
    private Context context;
    private NERtcCallback callback;
    private NERtcStatsObserver statsObserver;
    private String channelName;
    private long uid;
    private boolean localAudio;
    private boolean localVideo;
    private boolean frontCamera = true;
    private NERtcVideoConfig videoConfig;
    private boolean capturing;
    private boolean loopback;

    public static NERtcEx getInstance() {
        return ENGINE;
    }

    /**
     * Only the context and callback are kept and the app key is not checked, unlike the engine,
     * which uses the key to reach its server.
     */
    public void init(Context context, String appKey, NERtcCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void release() {
        callback = null;
        statsObserver = null;
        channelName = null;
        capturing = false;
        loopback = false;
        remoteCanvases.clear();
    }

    public int joinChannel(String token, String channelName, final long uid) {
        final int result = token == null || token.isEmpty() || channelName == null ? 403 : 0;
        if (result == 0) {
            this.channelName = channelName;
            this.uid = uid;
        }
        final long channelId = channelName == null ? 0 : channelName.hashCode() & 0xffffffffL;
        // The elapsed time is a fixed 5 and the channel id is the name's hash, where the engine
        // reports values from its server.
        post(() -> callback.onJoinChannel(result, channelId, 5, uid));
        return result;
    }

    public int leaveChannel() {
        if (channelName == null) {
            return 30005;
        }
        channelName = null;
        capturing = false;
        loopback = false;
        post(() -> callback.onLeaveChannel(0));
        return 0;
    }

    public void enableLocalAudio(boolean enable) {
        localAudio = enable;
    }

    public void enableLocalVideo(boolean enable) {
        localVideo = enable;
    }

    /**
     * Empty here: the engine draws the local camera into this view.
     */
    public void setupLocalVideoCanvas(IVideoRender render) {
    }

    public void setupLocalSubStreamVideoCanvas(IVideoRender render) {
    }

    public void setupRemoteVideoCanvas(IVideoRender render, long uid) {
        remoteCanvases.put(uid, render);
    }

    public void setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        // Shares one map with the main canvas, so a sub-stream view replaces the user's camera
        // view, where the engine keeps the two apart.
        remoteCanvases.put(uid, render);
    }

    /**
     * Empty here: the engine starts or stops receiving this user's video.
     */
    public void subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
    }

    public void subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setStatsObserver(NERtcStatsObserver observer) {
        statsObserver = observer;
    }

    public void setLocalVideoConfig(NERtcVideoConfig config) {
        videoConfig = config;
    }

    public int startScreenCapture(NERtcScreenConfig config, Intent consent, MediaProjection.Callback onStop) {
        if (channelName == null || consent == null) {
            return 30003;
        }
        capturing = true;
        return 0;
    }

    public void stopScreenCapture() {
        capturing = false;
    }

    public int enableLoopbackRecording(boolean enable, Intent consent, MediaProjection.Callback onStop) {
        if (enable && (!capturing || context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)) {
            return 30004;
        }
        loopback = enable;
        return 0;
    }

    // ---------------------------------------------------------------- what the tests read

    public String getChannelName() {
        return channelName;
    }

    public long getUid() {
        return uid;
    }

    public boolean isLocalAudioEnabled() {
        return localAudio;
    }

    public boolean isLocalVideoEnabled() {
        return localVideo;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public NERtcVideoConfig getLocalVideoConfig() {
        return videoConfig;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isLoopbackRecording() {
        return loopback;
    }

    public IVideoRender getRemoteCanvas(long uid) {
        return remoteCanvases.get(uid);
    }

    // ---------------------------------------------------------------- the far end

    public void remoteJoin(long uid) {
        post(() -> callback.onUserJoined(uid));
    }

    public void remoteLeave(long uid) {
        post(() -> callback.onUserLeave(uid, 0));
    }

    public void remoteVideo(long uid, boolean on) {
        post(() -> {
            if (on) {
                callback.onUserVideoStart(uid, 2);
            } else {
                callback.onUserVideoStop(uid);
            }
        });
    }

    public void remoteSubStream(long uid, boolean on) {
        post(() -> {
            if (on) {
                callback.onUserSubStreamVideoStart(uid, 2);
            } else {
                callback.onUserSubStreamVideoStop(uid);
            }
        });
    }

    public void remoteAudio(long uid, boolean on) {
        post(() -> {
            if (on) {
                callback.onUserAudioStart(uid);
            } else {
                callback.onUserAudioStop(uid);
            }
        });
    }

    /** The network's upstream quality (0 unknown, 1 best to 5 worst, 6 down) of a user in the room. */
    public void networkQuality(long uid, int upStatus) {
        NERtcNetworkQualityInfo info = new NERtcNetworkQualityInfo();
        info.userId = uid;
        info.upStatus = upStatus;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (statsObserver != null) {
                statsObserver.onNetworkQuality(new NERtcNetworkQualityInfo[] {info});
            }
        });
    }

    /** The connection to the engine's server is lost. */
    public void disconnect(int reason) {
        post(() -> callback.onDisconnect(reason));
    }

    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                event.run();
            }
        });
    }
}
