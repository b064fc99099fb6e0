/*
 * Robolectric tests for the meeting's floating video window, the screen-share screen with its
 * foreground service, and the floating share window. Setup starts a ServiceServer and a
 * VideoServer, opens the chat and reaches a connected MainMeetingActivity through Calls.meeting,
 * with the overlay permission granted. Remote media events are driven through
 * NERtcEx.getInstance(), and server video commands go through service.videoCommand with a numeric
 * code and JSON content. Windows added by the floating services are read from Robolectric's
 * window-manager shadow, taking the most recently added one. Capture consent is answered by
 * feeding a result back to the share activity.
 */
package com.qiyukf.videomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.videomodule.activity.MainMeetingActivity;
import com.qiyukf.videomodule.activity.ScreenShareActivity;
import com.qiyukf.videomodule.service.FloatingScreenShareWindowService;
import com.qiyukf.videomodule.service.FloatingVideoWindowService;
import com.qiyukf.videomodule.service.ScreenShareService;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ServiceServer;
import standin.VideoServer;
import testsupport.Calls;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    /**
     * The application context whose shadow records started services and activities, bound
     * services, permissions and windows for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceServer service;
    private VideoServer video;
    private MainMeetingActivity meeting;

    @Before
    public void setUp() throws IOException {
        service = ServiceServer.start();
        // VideoServer binds the fixed VideoServer.PORT, so it must be closed in tearDown before
        // the next test opens it again.
        video = new VideoServer(VideoServer.PORT);
        Calls.openChat();
        meeting = Calls.meeting(service);
        // Overlay drawing is allowed by default; floatingNeedsTheOverlayPermission turns it off to
        // reach the refusal dialog.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        service.stop();
        video.close();
    }

    /**
     * Returns every view added through the window manager shadow; the tests treat the last element
     * as the window just opened.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Idles the main looper first so posted toasts are shown before the latest one is read;
     * returns null if none was shown.
     */
    private String toast() {
        Phone.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Throws NullPointerException if id is not in root's tree; INVISIBLE and GONE both count as
     * not visible.
     */
    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** From the meeting to the share screen, its service bound; returns the share screen. */
    private ActivityController<ScreenShareActivity> share() {
        // Clicking share must finish the meeting before the share screen is launched.
        meeting.findViewById(R.id.iv_share).performClick();
        assertTrue(meeting.isFinishing());
        // The service is created by hand and its binder registered for bindService, so when
        // ScreenShareActivity binds to ScreenShareService it receives this instance, whose
        // foreground notification is then checked.
        ScreenShareService shareService = Robolectric.buildService(ScreenShareService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenShareService.class),
                shareService.onBind(null));
        // After the launch and an idle, the share screen must have started ScreenShareService and
        // the service must have gone to the foreground.
        ActivityController<ScreenShareActivity> share = Phone.launch(ScreenShareActivity.class);
        Phone.idle();
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(shareService).getLastForegroundNotification());
        return share;
    }

    /**
     * Takes the next activity the share screen started for a result, the capture consent request,
     * and returns resultCode with a placeholder intent. It throws NullPointerException if no such
     * request was made.
     */
    private static void answerConsent(Activity share, int resultCode) {
        ShadowActivity.IntentForResult asked = shadowOf(share).getNextStartedActivityForResult();
        shadowOf(share).receiveResult(asked.intent, resultCode, new Intent("consent"));
    }

    /**
     * Sends a single-pointer event whose down time and event time are both now, with metaState 0,
     * straight to the view's touch dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The floating window first shows the staff member's canvas with no wait hint. Turning remote
     * video off shows the hint, a sub-stream turning on hides it again, and once video is back
     * with the sub-stream off the float canvas is reattached.
     */
    @Test
    public void floatingWindowShowsTheRemoteVideoAndTapReturnsToTheMeeting() {
        meeting.findViewById(R.id.iv_float).performClick();
        assertTrue(meeting.isFinishing());
        Phone.startService(FloatingVideoWindowService.class);
        View window = windows().get(windows().size() - 1);
        assertFalse(visible(window, R.id.tv_float_wait_hint));
        assertEquals(window.findViewById(R.id.rtc_float_user), NERtcEx.getInstance().getRemoteCanvas(Calls.STAFF));
        NERtcEx.getInstance().remoteVideo(Calls.STAFF, false);
        Phone.idle();
        assertTrue(visible(window, R.id.tv_float_wait_hint));
        NERtcEx.getInstance().remoteSubStream(Calls.STAFF, true);
        Phone.idle();
        assertFalse(visible(window, R.id.tv_float_wait_hint));
        NERtcEx.getInstance().remoteVideo(Calls.STAFF, true);
        NERtcEx.getInstance().remoteSubStream(Calls.STAFF, false);
        Phone.idle();
        assertEquals(window.findViewById(R.id.rtc_float_user), NERtcEx.getInstance().getRemoteCanvas(Calls.STAFF));

        // Tapping the window leads back to a meeting whose remote view holds the staff canvas in
        // room_a, and that view turns INVISIBLE, not GONE, when remote video stops.
        window.performClick();
        MainMeetingActivity back = Phone.launch(MainMeetingActivity.class).get();
        assertTrue(visible(back.getWindow().getDecorView(), R.id.vv_remote_user));
        assertEquals(back.findViewById(R.id.vv_remote_user), NERtcEx.getInstance().getRemoteCanvas(Calls.STAFF));
        assertEquals("room_a", NERtcEx.getInstance().getChannelName());
        NERtcEx.getInstance().remoteVideo(Calls.STAFF, false);
        Phone.idle();
        assertEquals(View.INVISIBLE, back.findViewById(R.id.vv_remote_user).getVisibility());
    }

    @Test
    public void floatingWindowSwitchesRoomsAndEndsOn11091() {
        meeting.findViewById(R.id.iv_float).performClick();
        FloatingVideoWindowService window = Phone.startService(FloatingVideoWindowService.class);
        // The new uid is "9" followed by the session id: "9" + "30003" gives 930003.
        service.videoCommand(11087, "{\"roomName\":\"room_c\",\"sessionid\":\"30003\"}");
        Phone.until(() -> "room_c".equals(NERtcEx.getInstance().getChannelName()));
        assertEquals(930003L, NERtcEx.getInstance().getUid());
        // With type 4 the window toasts, stops its own service and leaves the channel, so the
        // channel name becomes null.
        service.videoCommand(11091, "{\"type\":4}");
        assertEquals("客服已挂断", toast());
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertNull(NERtcEx.getInstance().getChannelName());
    }

    @Test
    public void floatingNeedsTheOverlayPermission() {
        // Without overlay permission the float click shows an alert dialog and the meeting stays
        // open instead of finishing.
        ShadowSettings.setCanDrawOverlays(false);
        meeting.findViewById(R.id.iv_float).performClick();
        assertEquals("当前未获取悬浮窗权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void screenShareCapturesTogglesAudioAndStopsBackToTheMeeting() {
        // Once consent is OK, both screen capture and loopback (device audio) recording start.
        ScreenShareActivity share = share().get();
        answerConsent(share, Activity.RESULT_OK);
        assertTrue(NERtcEx.getInstance().isCapturing());
        assertTrue(NERtcEx.getInstance().isLoopbackRecording());

        share.findViewById(R.id.iv_ysf_share_audio).performClick();
        assertFalse(NERtcEx.getInstance().isLoopbackRecording());
        assertEquals("共享设备音频:关", ((TextView) share.findViewById(R.id.tv_ysf_share_audio)).getText().toString());
        // The mic state is read before toggling because the test does not fix its starting value;
        // only the flip is asserted.
        boolean mic = NERtcEx.getInstance().isLocalAudioEnabled();
        share.findViewById(R.id.iv_ysf_share_self_audio).performClick();
        assertEquals(!mic, NERtcEx.getInstance().isLocalAudioEnabled());

        // Stopping ends capture and finishes the share screen; the mic change made during the
        // share is still in effect in the meeting that comes back.
        share.findViewById(R.id.iv_ysf_share_stop).performClick();
        assertFalse(NERtcEx.getInstance().isCapturing());
        assertTrue(share.isFinishing());
        MainMeetingActivity back = Phone.launch(MainMeetingActivity.class).get();
        assertEquals(!mic, NERtcEx.getInstance().isLocalAudioEnabled());
        assertFalse(back.isFinishing());
    }

    @Test
    public void roomChangeAndSessionCloseDuringAShareReachOnlyTheShare() {
        ScreenShareActivity share = share().get();
        answerConsent(share, Activity.RESULT_OK);
        service.videoCommand(11087, "{\"roomName\":\"room_d\",\"sessionid\":\"40004\"}");
        Phone.until(() -> "room_d".equals(NERtcEx.getInstance().getChannelName()));
        assertEquals(940004L, NERtcEx.getInstance().getUid());
        // The meeting was finished when the share opened, so its duration text must not advance
        // during three seconds of idle time.
        String duration = ((TextView) meeting.findViewById(R.id.tv_video_duration)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(duration, ((TextView) meeting.findViewById(R.id.tv_video_duration)).getText().toString());

        // Earlier starts are cleared so the final peek sees only activities started after the
        // session closes.
        shadowOf(app).clearNextStartedActivities();
        // The apply count is taken before close_session, and the close must not send a new apply
        // or start any activity; it only finishes the share.
        long sessions = service.commands().stream().filter(c -> c.optString("type").equals("apply")).count();
        service.receiveCommand(ServiceServer.object("type", "close_session", "sessionId", service.sessionId()).toString());
        Phone.idle();
        assertTrue(share.isFinishing());
        assertEquals(sessions, service.commands().stream().filter(c -> c.optString("type").equals("apply")).count());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void captureRefusedOrLoopbackRefusedShowTheirToasts() {
        // With RECORD_AUDIO denied, capture still runs but loopback fails: a toast appears and the
        // audio label shows off.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenShareActivity share = share().get();
        answerConsent(share, Activity.RESULT_OK);
        assertEquals("音频共享失败,请稍候重试", toast());
        assertTrue(NERtcEx.getInstance().isCapturing());
        assertEquals("共享设备音频:关", ((TextView) share.findViewById(R.id.tv_ysf_share_audio)).getText().toString());
        service.videoCommand(11091, "{\"type\":4}");
        assertTrue(share.isFinishing());
        assertFalse(NERtcEx.getInstance().isCapturing());

        // A new meeting is opened for the second half, where a cancelled consent result toasts and
        // finishes the share screen.
        shadowOf(app).clearNextStartedActivities();
        meeting = Calls.meeting(service);
        ScreenShareActivity refused = share().get();
        answerConsent(refused, Activity.RESULT_CANCELED);
        assertEquals("屏幕录制请求被拒绝", toast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void floatingShareWindowDragsKeepsItsPlaceAndReopensTheShare() {
        ActivityController<ScreenShareActivity> share = share();
        answerConsent(share.get(), Activity.RESULT_OK);
        // The share screen is paused and stopped before the floating share window service starts;
        // earlier starts are cleared so the drag can be checked for starting nothing.
        share.pause().stop();
        shadowOf(app).clearNextStartedActivities();
        FloatingScreenShareWindowService first = Phone.startService(FloatingScreenShareWindowService.class);
        View window = windows().get(windows().size() - 1);
        // Down at (500,300), move to (300,600), up at the same point counts as a drag, not a tap:
        // no activity starts and the window's layout x and y are stored.
        touch(window, MotionEvent.ACTION_DOWN, 500, 300);
        touch(window, MotionEvent.ACTION_MOVE, 300, 600);
        touch(window, MotionEvent.ACTION_UP, 300, 600);
        Phone.idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;

        // A down and up at one point is a tap: the service stops itself and starts
        // ScreenShareActivity.
        touch(window, MotionEvent.ACTION_DOWN, 300, 600);
        touch(window, MotionEvent.ACTION_UP, 300, 600);
        Phone.idle();
        assertTrue(shadowOf(first).isStoppedBySelf());
        assertEquals(ScreenShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // onDestroy is called by hand because stopping itself does not run the teardown here, and
        // the window's place must be kept through it.
        first.onDestroy();

        // A second window opened after the share is stopped again must come back at the stored x
        // and y; restarting the share then stops that service.
        share.restart().resume().pause().stop();
        FloatingScreenShareWindowService second = Phone.startService(FloatingScreenShareWindowService.class);
        View again = windows().get(windows().size() - 1);
        assertEquals(x, ((WindowManager.LayoutParams) again.getLayoutParams()).x);
        assertEquals(y, ((WindowManager.LayoutParams) again.getLayoutParams()).y);
        share.restart();
        assertTrue(shadowOf(second).isStoppedBySelf());
    }
}
