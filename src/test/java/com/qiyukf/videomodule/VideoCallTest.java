/*
 * Robolectric tests for the video-call flow from the customer-service chat: incoming and outgoing
 * call screens, the meeting screen and its controls, and server video commands. Setup starts a
 * ServiceServer and a VideoServer and opens the chat. The tests then reach
 * AnswerAndDialingActivity or MainMeetingActivity through Calls helpers or Phone.launch. Outcomes
 * are read from NERtcEx.getInstance() state, from commands recorded by the service server, and
 * from hang-ups recorded by the video server, whose type field distinguishes how each call ended.
 */
package com.qiyukf.videomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ServiceServer.object;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.unicorn.ui.activity.PermissionRequestActivity;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.videomodule.activity.AnswerAndDialingActivity;
import com.qiyukf.videomodule.activity.MainMeetingActivity;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;
import standin.VideoServer;
import testsupport.Calls;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private ServiceServer service;
    private VideoServer video;
    private ServiceMessageActivity chat;

    @Before
    public void setUp() throws IOException {
        service = ServiceServer.start();
        video = new VideoServer(VideoServer.PORT);
        chat = Calls.openChat();
    }

    @After
    public void tearDown() {
        service.stop();
        video.close();
    }

    private String toast() {
        Phone.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the video server has recorded a hang-up, then returns the type of the first one,
     * so later hang-ups in the same test are ignored.
     */
    private int hangUpType() {
        Phone.until(() -> !video.hangUps().isEmpty());
        return video.hangUps().get(0).optInt("type");
    }

    /**
     * True if any recorded video_cmd command has both this code and exactly this content string.
     */
    private boolean sentVideoCmd(int code, String content) {
        return service.commands().stream().anyMatch(c -> c.optString("type").equals("video_cmd")
                && c.optInt("code") == code && c.optString("content").equals(content));
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, so icon changes
     * can be compared with R.drawable ids.
     */
    private static int iconOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * When a privacy URL is given, answering stays disabled until the privacy box is checked, and
     * tapping the privacy text toasts the URL.
     */
    @Test
    public void incomingCallAnsweredAfterThePrivacyBoxJoinsTheRoom() {
        AnswerAndDialingActivity ring = Calls.ring(service, "https://privacy.example/video");
        assertEquals(View.VISIBLE, ring.findViewById(R.id.ysf_answer_dialog_in_tv).getVisibility());
        assertEquals("小王", text(ring, R.id.ysf_answer_dialog_name_tv));
        View answer = ring.findViewById(R.id.ysf_answer_dialog_answer_Iv);
        assertFalse(answer.isEnabled());
        ring.findViewById(R.id.ysf_answer_dialog_privacy_tv).performClick();
        assertEquals("https://privacy.example/video", toast());
        ((CheckBox) ring.findViewById(R.id.ysf_answer_dialog_privacy_cb)).setChecked(true);
        answer.performClick();
        // Answering sends code 11095 with the session id as content.
        assertTrue(sentVideoCmd(11095, service.sessionId()));
        assertTrue(ring.isFinishing());

        MainMeetingActivity meeting = Phone.launch(MainMeetingActivity.class).get();
        Phone.idle();
        assertEquals("room_a", NERtcEx.getInstance().getChannelName());
        // The local uid is "9" followed by the session id, parsed as a long.
        assertEquals(Long.parseLong("9" + service.sessionId()), NERtcEx.getInstance().getUid());
        assertEquals("小王", text(meeting, R.id.tv_staff_name));
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.iv_local_net_status).getVisibility());
    }

    @Test
    public void incomingCallDeniedHangsUpAsRejected() {
        // With an empty privacy URL the answer button is enabled at once; denying toasts and
        // records hang-up type 3.
        AnswerAndDialingActivity ring = Calls.ring(service, "");
        assertTrue(ring.findViewById(R.id.ysf_answer_dialog_answer_Iv).isEnabled());
        ring.findViewById(R.id.ysf_answer_dialog_deny_Iv).performClick();
        assertEquals("已拒绝视频通话", toast());
        assertTrue(ring.isFinishing());
        assertEquals(3, hangUpType());
    }

    @Test
    public void outgoingCallWaitsInTheQueueThenHangsUp() {
        // Tapping video call in the chat sends code 11090 with the session id, and the dialing
        // screen's queue text shows the session id until a queue command replaces it.
        chat.findViewById(com.qiyukf.unicorn.R.id.ysf_btn_service_video_call).performClick();
        assertTrue(sentVideoCmd(11090, service.sessionId()));
        AnswerAndDialingActivity call = Phone.launch(AnswerAndDialingActivity.class).get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.ysf_answer_dialog_out_ll).getVisibility());
        assertEquals(service.sessionId(), text(call, R.id.ysf_answer_dialog_queue_tv));
        service.sendCommand(object("type", "queue", "content", "前面还有1人"));
        assertEquals("前面还有1人", text(call, R.id.ysf_answer_dialog_queue_tv));
        call.findViewById(R.id.ysf_answer_dialog_hang_up_Iv).performClick();
        assertTrue(call.isFinishing());
        // Hanging up while still queued records hang-up type 2.
        assertEquals(2, hangUpType());
    }

    @Test
    public void outgoingCallAcceptedGetsTheRoomAndEndsOnMinusOne() {
        chat.findViewById(com.qiyukf.unicorn.R.id.ysf_btn_service_video_call).performClick();
        Phone.launch(AnswerAndDialingActivity.class);
        // After acceptCall the test waits until some activity is started, which is the meeting;
        // its channel is "room_" plus the session id.
        service.acceptCall("小李", "");
        Phone.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainMeetingActivity meeting = Phone.launch(MainMeetingActivity.class).get();
        Phone.idle();
        assertEquals("room_" + service.sessionId(), NERtcEx.getInstance().getChannelName());
        assertEquals("小李", text(meeting, R.id.tv_staff_name));

        // A second dialing screen opened after the meeting is finished by a close_session for the
        // current session.
        chat.findViewById(com.qiyukf.unicorn.R.id.ysf_btn_service_video_call).performClick();
        AnswerAndDialingActivity again = Phone.launch(AnswerAndDialingActivity.class).get();
        service.receiveCommand(object("type", "close_session", "sessionId", service.sessionId()).toString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void callScreenEndsOn11091WithTheReasonsText() {
        AnswerAndDialingActivity ring = Calls.ring(service, "");
        // An 11091 with type 99 finishes the ring screen with no toast, while type 4 toasts and
        // finishes the meeting.
        service.videoCommand(11091, "{\"type\":99}");
        assertTrue(ring.isFinishing());
        assertNull(toast());
        MainMeetingActivity meeting = Calls.meeting(service);
        service.videoCommand(11091, "{\"type\":4}");
        assertEquals("客服已挂断", toast());
        assertTrue(meeting.isFinishing());
        Phone.launch(ServiceMessageActivity.class);
    }

    @Test
    public void meetingAsksForTheMicAndCameraAndToggles() {
        AnswerAndDialingActivity ring = Calls.ring(service, "");
        ring.findViewById(R.id.ysf_answer_dialog_answer_Iv).performClick();
        ActivityController<MainMeetingActivity> screen = Phone.launch(MainMeetingActivity.class);
        MainMeetingActivity meeting = screen.get();
        PermissionRequestActivity asking = Phone.launch(PermissionRequestActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 9 is the permission request the meeting's PermissionRequestActivity is
        // answered with here, first for audio and then for the camera.
        asking.onRequestPermissionsResult(9, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(NERtcEx.getInstance().isLocalAudioEnabled());
        meeting.findViewById(R.id.ib_audio).performClick();
        // The mic turned off by the click must stay off through a pause, stop, restart and resume
        // of the meeting.
        screen.pause().stop().restart().resume();
        assertFalse(NERtcEx.getInstance().isLocalAudioEnabled());
        assertEquals(R.drawable.ysf_voice_off, iconOf(meeting, R.id.ib_audio));

        meeting.findViewById(R.id.ib_video).performClick();
        asking = Phone.launch(PermissionRequestActivity.class).get();
        // A denied camera result toasts and leaves local video off; once the permission is
        // granted, a second click turns video on and the icon switches.
        asking.onRequestPermissionsResult(9, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("没有摄像头权限", toast());
        assertFalse(NERtcEx.getInstance().isLocalVideoEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        meeting.findViewById(R.id.ib_video).performClick();
        assertTrue(NERtcEx.getInstance().isLocalVideoEnabled());
        assertEquals(R.drawable.ysf_video_on, iconOf(meeting, R.id.ib_video));
    }

    @Test
    public void meetingResolutionFlipSwapAndHangUp() {
        MainMeetingActivity meeting = Calls.meeting(service);
        meeting.findViewById(R.id.iv_ratio).performClick();
        // Clicks option 0 in the ratio dialog's list, then child 1 of the list's parent, which
        // sets the local video width to 480, changes the icon and toasts.
        ListView options = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(options).performItemClick(0);
        ((ViewGroup) options.getParent()).getChildAt(1).performClick();
        assertEquals(480, NERtcEx.getInstance().getLocalVideoConfig().width);
        assertEquals(R.drawable.ysf_ratio_480, iconOf(meeting, R.id.iv_ratio));
        assertEquals("正在切换到480P", toast());

        meeting.findViewById(R.id.img_camera_flip).performClick();
        assertFalse(NERtcEx.getInstance().isFrontCamera());
        // Tapping the local view's background swaps views, so the staff member's remote canvas
        // becomes the local view.
        meeting.findViewById(R.id.v_local_user_bg).performClick();
        assertSame(meeting.findViewById(R.id.vv_local_user), NERtcEx.getInstance().getRemoteCanvas(Calls.STAFF));

        // Leaving finishes the meeting, records hang-up type 1 and leaves the channel.
        meeting.findViewById(R.id.ib_leave).performClick();
        assertTrue(meeting.isFinishing());
        assertEquals(1, hangUpType());
        assertNull(NERtcEx.getInstance().getChannelName());
        Phone.launch(ServiceMessageActivity.class);
    }

    /**
     * Depth-first search that returns the first ListView met in pre-order, the view itself first;
     * a view that is not a ViewGroup ends the loop at once, and null comes back if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void roomChangeRejoinsAsNinePlusTheSession() {
        MainMeetingActivity meeting = Calls.meeting(service);
        // Room change rejoins with uid "9" + "20002", giving 920002, and keeps the meeting open.
        service.videoCommand(11087, "{\"roomName\":\"room_b\",\"sessionid\":\"20002\"}");
        Phone.until(() -> "room_b".equals(NERtcEx.getInstance().getChannelName()));
        assertEquals(920002L, NERtcEx.getInstance().getUid());
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void liveWallShowsAndEndsTheCallForOwnViolation() {
        MainMeetingActivity meeting = Calls.meeting(service);
        // Type 1 shows the local live-wall image.
        service.videoCommand(11098, "{\"type\":1}");
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.iv_local_livewall).getVisibility());
        // A violation naming the staff uid does not end the call; one naming the local uid, "9"
        // plus the session id, toasts, records hang-up type 6 and finishes the meeting once its
        // posted work has run.
        service.videoCommand(11099, "{\"illegalUid\":" + Calls.STAFF + "}");
        assertFalse(meeting.isFinishing());
        service.videoCommand(11099, "{\"illegalUid\":9" + service.sessionId() + "}");
        assertEquals("您的画面存在违规内容，通话即将结束", toast());
        assertEquals(6, hangUpType());
        Phone.until(meeting::isFinishing);
    }

    @Test
    public void rotationNetworkQualityAndTheDurationText() {
        MainMeetingActivity meeting = Calls.meeting(service);
        // The rotation angle goes straight onto the remote view, and network quality 2 picks the
        // three-bar wifi icon.
        service.videoCommand(11107, "{\"angle\":90}");
        assertEquals(90f, meeting.findViewById(R.id.vv_remote_user).getRotation(), 0);
        NERtcEx.getInstance().networkQuality(Calls.STAFF, 2);
        Phone.idle();
        assertEquals(R.drawable.ysf_wifi_three, iconOf(meeting, R.id.iv_remote_net_status));
        // The timer shows HH:mm:ss of elapsed whole seconds: 3 s gives 00:00:03, then a further
        // 3658.5 s makes 3661.5 s, which is 1 h 1 min 1 s, so 01:01:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(meeting, R.id.tv_video_duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3658500));
        assertEquals("01:01:01", text(meeting, R.id.tv_video_duration));
    }
}
