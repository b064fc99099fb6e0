/*
 * Holds one call's state, Serializable so it can travel as the meeting screen's Intent extra:
 * device switches, room, token, uids, staff and hints. Staff data is stored once, in the StaffInfo
 * that UserInfo holds. Both UserInfo's staff setters and getStaffInfo reach that same object.
 * Replacing it through setStaffInfo therefore replaces what every staff getter returns.
 */
package com.qiyukf.videomodule.model;

import com.qiyukf.videomodule.constant.VideoRatio;

import java.io.Serializable;

/**
 * The current call: the room and its token, the user's own uid and devices, the remote user and
 * its streams, and who the staff is.
 */
public class MeetingInfo implements Serializable {

    /**
     * A new call starts with the microphone on, the camera off and 720p video.
     */
    private boolean microphoneOn = true;
    private boolean cameraOn;
    private boolean remoteVideoOpen;
    private boolean subStreamOpen;
    private boolean enableLiveWall;
    private VideoRatio videoRatio = VideoRatio.RATIO_720;
    private String token;
    /**
     * VideoUIKit sets this to "9" followed by the session id, read as a number.
     */
    private long userId;
    private String channelName;
    private long remoteUid;
    /**
     * Final, so the UserInfo object stays the same for the whole call and only its contents
     * change.
     */
    private final UserInfo userInfo = new UserInfo();
    private HintConfig hintConfig;

    /** The user and the staff as the call screen shows them; the staff is the meeting's StaffInfo. */
    public static class UserInfo implements Serializable {
        private String userName;
        /**
         * Starts as an all-null StaffInfo, so the staff getters work before any staff is set.
         */
        private StaffInfo staff = new StaffInfo(null, null, null);

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStaffName() {
            return staff.name;
        }

        public void setStaffName(String staffName) {
            // The outer class's nested types can reach StaffInfo's private fields, so this edits
            // the shared StaffInfo in place. The change shows through getStaffInfo().getName().
            staff.name = staffName;
        }

        public String getStaffAvatar() {
            return staff.avatar;
        }

        public void setStaffAvatar(String staffAvatar) {
            staff.avatar = staffAvatar;
        }
    }

    /** The staff as the meeting screen shows them, with the hint shown while the user waits. */
    public static class StaffInfo implements Serializable {
        private String name;
        private String avatar;
        /**
         * Final and set only by the constructor; UserInfo's setters cannot change it.
         */
        private final String hint;

        public StaffInfo(String name, String avatar, String hint) {
            this.name = name;
            this.avatar = avatar;
            this.hint = hint;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHint() {
            return hint;
        }
    }

    /** The texts shown while waiting for the remote video. */
    public static class HintConfig implements Serializable {
        private final String waitHint;

        public HintConfig(String waitHint) {
            this.waitHint = waitHint;
        }

        public String getWaitHint() {
            return waitHint;
        }
    }

    public boolean isMicrophoneOn() {
        return microphoneOn;
    }

    public void setMicrophoneOn(boolean microphoneOn) {
        this.microphoneOn = microphoneOn;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    public boolean isRemoteVideoOpen() {
        return remoteVideoOpen;
    }

    public void setRemoteVideoOpen(boolean remoteVideoOpen) {
        this.remoteVideoOpen = remoteVideoOpen;
    }

    public boolean isSubStreamOpen() {
        return subStreamOpen;
    }

    public void setSubStreamOpen(boolean subStreamOpen) {
        this.subStreamOpen = subStreamOpen;
    }

    public boolean isEnableLiveWall() {
        return enableLiveWall;
    }

    public void setEnableLiveWall(boolean enableLiveWall) {
        this.enableLiveWall = enableLiveWall;
    }

    public VideoRatio getVideoRatio() {
        return videoRatio;
    }

    public void setVideoRatio(VideoRatio videoRatio) {
        this.videoRatio = videoRatio;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getRemoteUid() {
        return remoteUid;
    }

    public void setRemoteUid(long remoteUid) {
        this.remoteUid = remoteUid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public StaffInfo getStaffInfo() {
        // This is the same object that UserInfo's staff setters edit, not a copy.
        return userInfo.staff;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        // Replacing the staff discards any name or avatar set earlier through UserInfo. Passing
        // null makes UserInfo's staff getters throw NullPointerException.
        userInfo.staff = staffInfo;
    }

    public HintConfig getHintConfig() {
        // Null unless the invitation carried a hintConfig object.
        return hintConfig;
    }

    public void setHintConfig(HintConfig hintConfig) {
        this.hintConfig = hintConfig;
    }
}
