/*
 * Keeps a screen share running as a foreground service while the NERtcEx engine does the capture.
 * onCreate posts the notification, registers this service with VideoUIKit for command codes 11091
 * and 11087 and a video callback, and installs an RTC listener on VideoManager. That listener
 * copies remote video and sub-stream state into the main meeting info. Code 11087 fetches new room
 * info, then changeRoom leaves the channel and sets needChangeRoom so that onLeaveChannel rejoins
 * with the stored values; any other code tears the share down. Clients bind through
 * ScreenShareBinder to reach the capture methods, and onDestroy unregisters what onCreate
 * registered.
 */
package com.qiyukf.videomodule.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.util.callback.RtcEventListener;
import com.qiyukf.videomodule.util.JsonUtils;
import com.qiyukf.videomodule.util.ToastUtil;
import com.qiyukf.videomodule.activity.ScreenShareActivity;
import com.qiyukf.videomodule.manage.VideoManager;
import com.qiyukf.videomodule.manage.VideoUIKit;

import org.json.JSONObject;

public class ScreenShareService extends Service implements CmdCallback {

  private static final String TAG = "ScreenShareService";
  private static final String CHANNEL_ID = "视频客服屏幕共享通知";
  /**
   * Both startForeground calls use this id, so the fallback call replaces the same notification
   * rather than adding a second one.
   */
  private static final int NOTIFICATION_ID = -747514750;

  /**
   * Built once by getNotification and reused, so both foreground attempts post the same object.
   */
  private Notification mNotification;
  private NotificationManager notificationManager;
  /**
   * Set only by changeRoom and cleared in onLeaveChannel, so only a leave requested for a room
   * change triggers a rejoin, and a leave that ends the share does not.
   */
  private boolean needChangeRoom;
  private ScreenShareBinder mShareBinder = new ScreenShareBinder();

  @Override
  public void onCreate() {
    super.onCreate();
    Log.e(TAG, "onCreate: 00000");
    // The notification is posted before any callbacks are registered.
    startForeground();
    VideoUIKit.getInstance().addVideoCallback(6, this, false);
    VideoUIKit.getInstance().addCmdCallback(11091, this);
    VideoUIKit.getInstance().addCmdCallback(11087, this);
    VideoManager.getInstance().setRtcCallback(new RtcEventListener() {
      @Override
      public void onUserJoined(long uid) {
        Log.i(TAG, "onUserJoined uid: " + uid);
        // Stores the joining remote uid in the shared meeting info for other code to read.
        VideoManager.getInstance().getMainMeetingInfo().setRemoteUid(uid);
      }

      @Override
      public void onUserLeave(long uid, int reason) {
        // Clears both video flags and drops both subscriptions, so no stale stream state remains
        // for the departed uid.
        VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(false);
        VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(false);
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
      }

      @Override
      public void onUserVideoStart(long uid, int maxProfile) {
        // The main stream is subscribed at high quality only once the remote side reports that its
        // video has started.
        NERtcEx.getInstance().subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(true);
      }

      @Override
      public void onUserVideoStop(long uid) {
        VideoManager.getInstance().getMainMeetingInfo().setRemoteVideoOpen(false);
      }

      @Override
      public void onUserSubStreamVideoStart(long uid, int maxProfile) {
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true);
        VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(true);
      }

      @Override
      public void onUserSubStreamVideoStop(long uid) {
        NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false);
        VideoManager.getInstance().getMainMeetingInfo().setSubStreamOpen(false);
        // A null canvas detaches any render view still bound to this uid's sub-stream.
        NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, uid);
      }

      @Override
      public void onUserAudioStart(long uid) {

      }

      @Override
      public void onUserAudioStop(long uid) {

      }

      @Override
      public void onClientRoleChange(int oldRole, int newRole) {

      }

      @Override
      public void onDisconnect(int reason) {

      }

      @Override
      public void onLeaveChannel(int result) {
        // 离开旧房间后加入新房间
        if (needChangeRoom) {
          NERtcEx.getInstance().joinChannel(VideoManager.getInstance().getMainMeetingInfo().getToken(), VideoManager.getInstance().getMainMeetingInfo().getChannelName(), VideoManager.getInstance().getMainMeetingInfo().getUserId());
          needChangeRoom = false;
        }
      }

      @Override
      public void onJoinChannel(int result, long channelId, long elapsed, long uid) {

      }
    });
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.e(TAG, "onBind: 2222");
    return mShareBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.e(TAG, "onUnbind: 3333");
    return super.onUnbind(intent);
  }

  /**
   * 开启前台服务
   */
  private void startForeground() {
    // On API 26 and up the channel must exist before a notification that names it can be shown.
    createNotificationChannel();
    // >= API 29（Android10）则需要指明前台服务的类型
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Trace.i(TAG, "sdkVer:" + Build.VERSION.SDK_INT + " using FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION");
      try {
        startForeground(NOTIFICATION_ID, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        return;
      } catch (IllegalArgumentException exception) {
        exception.printStackTrace();
        stopForeground(true);
      }
    }
    startForeground(NOTIFICATION_ID, getNotification());
  }

  /**
   * 创建前台服务通知渠道
   */
  private void createNotificationChannel() {
    // The channel id also serves as its name and description; below API 26 no channel is made and
    // notificationManager stays null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
          CHANNEL_ID, CHANNEL_ID,
          NotificationManager.IMPORTANCE_DEFAULT
      );
      channel.setDescription(CHANNEL_ID);
      notificationManager = this.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  private Notification getNotification() {
    if (mNotification == null) {
      Intent nfIntent = new Intent(getApplicationContext(), ScreenShareActivity.class);
      PendingIntent pendingIntent;
      // FLAG_IMMUTABLE is added only where it exists; with request code 0 and FLAG_UPDATE_CURRENT
      // the same pending intent is reused, and tapping it opens ScreenShareActivity.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, nfIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      }else {
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      Notification.Builder builder = new Notification.Builder(getApplicationContext())
          .setSmallIcon(R.drawable.ysf_screen_share_float)
          .setContentTitle("屏幕共享")
          .setContentIntent(pendingIntent)
          .setContentText("点击返回屏幕共享");
      // Ties the notification to the channel created in createNotificationChannel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        builder.setChannelId(CHANNEL_ID);
      }
      mNotification = builder.build();
    }
    return mNotification;
  }

  /**
   * 处理命令：11087 切换房间，其余命令结束共享
   */
  @Override
  public void onReceive(int code, String data) {
    // For 11087, data is passed to fetchChangeRoomInfo, and the new token is taken from the
    // "result" field of the response; failure or exception leads to the same teardown as other
    // codes.
    if (code == 11087) {
      VideoRequestCallback<JSONObject> fetchChangeRoomCallback = new VideoRequestCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result) {
          String token = JsonUtils.getString(result, "result");
          VideoUIKit.getInstance().getMainMeetingInfo().setToken(token);
          // The token is written to the VideoUIKit meeting info, and the uid and channel name are
          // read back from it before the room change.
          changeRoom(token, VideoUIKit.getInstance().getMainMeetingInfo().getUserId(), VideoUIKit.getInstance().getMainMeetingInfo().getChannelName());
        }

        @Override
        public void onFailed(int code) {
          ToastUtil.showToast("请求失败,请稍候重试: " + code);
          NERtcEx.getInstance().leaveChannel();
          VideoManager.getInstance().releaseVideo();
          stopSelf();
        }

        @Override
        public void onException(Throwable cause) {
          ToastUtil.showToast("请求错误,请稍候重试");
          NERtcEx.getInstance().leaveChannel();
          VideoManager.getInstance().releaseVideo();
          stopSelf();
        }
      };
      VideoManager.getInstance().fetchChangeRoomInfo(data, fetchChangeRoomCallback);
    } else {
      NERtcEx.getInstance().leaveChannel();
      VideoManager.getInstance().releaseVideo();
      stopSelf();
    }
  }

  /**
   * 切换房间
   */
  private void changeRoom(String token, long uid, String channelName) {
    // The leave comes first; the flag and new values set afterwards are what onLeaveChannel uses
    // to rejoin.
    NERtcEx.getInstance().leaveChannel();
    needChangeRoom = true;
    VideoManager.getInstance().getMainMeetingInfo().setToken(token);
    VideoManager.getInstance().getMainMeetingInfo().setUserId(uid);
    VideoManager.getInstance().getMainMeetingInfo().setChannelName(channelName);
  }

  @Override
  public void onDestroy() {
    Log.e(TAG, "onDestroy: 44444");
    // Removes the notification, and unregisters the same codes and callback as onCreate so
    // VideoUIKit keeps no reference to a destroyed service.
    stopForeground(true);
    VideoUIKit.getInstance().removeVideoCallback(6, this, false);
    VideoUIKit.getInstance().removeCmdCallback(11091, this);
    VideoUIKit.getInstance().removeCmdCallback(11087, this);
    super.onDestroy();
  }

  /**
   * Returns the engine's result code unchanged; the intent must be the media projection permission
   * result.
   */
  public int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionIntent, MediaProjection.Callback callback) {
    return NERtcEx.getInstance().startScreenCapture(screenConfig, mediaProjectionIntent, callback);
  }

  public void stopScreenCapture() {
    NERtcEx.getInstance().stopScreenCapture();
  }

  /**
   * Switches loopback audio recording on or off with the same projection result data and returns
   * the engine's code.
   */
  public int enableLoopbackRecording(boolean enabled, Intent data, MediaProjection.Callback callback) {
    return NERtcEx.getInstance().enableLoopbackRecording(enabled, data, callback);
  }

  /**
   * Hands the bound client the service instance itself, which only works for clients in the same
   * process.
   */
  public class ScreenShareBinder extends Binder {

    public ScreenShareService getService() {
      return ScreenShareService.this;
    }
  }
}
