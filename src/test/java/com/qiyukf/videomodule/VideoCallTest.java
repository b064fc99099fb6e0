package com.qiyukf.videomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ServiceServer.object;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.videomodule.activity.AnswerAndDialingActivity;
import com.qiyukf.videomodule.activity.MainMeetingActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceServer;
import standin.VideoServer;
import testsupport.Phone;
import xyz.fenvifen.sdk.GameSDKMainActivity;
import xyz.fenvifen.sdk.QiYuSDK;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private ServiceServer service;
    private VideoServer video;

    @Before
    public void setUp() throws IOException {
        service = ServiceServer.start();
        video = new VideoServer(VideoServer.PORT);
        Robolectric.buildActivity(GameSDKMainActivity.class).setup();
        QiYuSDK.Init("appkey-1", 7L);
        QiYuSDK.OpenServiceActivity("", 0, "售后", "订单", "", "");
        Phone.launch(ServiceMessageActivity.class);
    }

    @After
    public void tearDown() {
        service.stop();
        video.close();
    }

    @Test
    public void smoke() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        service.sendCommand(object("type", "video_invite", "sessionid", service.sessionId(), "roomName", "room_a",
                "staffInfo", object("name", "小王", "avatar", "", "hint", "请稍候")));
        Phone.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AnswerAndDialingActivity ring = Phone.launch(AnswerAndDialingActivity.class).get();
        assertEquals(View.VISIBLE, ring.findViewById(R.id.ysf_answer_dialog_in_tv).getVisibility());
        assertEquals("小王", ((TextView) ring.findViewById(R.id.ysf_answer_dialog_name_tv)).getText().toString());
        ring.findViewById(R.id.ysf_answer_dialog_answer_Iv).performClick();
        MainMeetingActivity meeting = Phone.launch(MainMeetingActivity.class).get();
        Phone.idle();
        assertEquals("room_a", NERtcEx.getInstance().getChannelName());
        NERtcEx.getInstance().remoteJoin(42);
        NERtcEx.getInstance().remoteVideo(42, true);
        Phone.idle();
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.vv_remote_user).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("duration " + ((TextView) meeting.findViewById(R.id.tv_video_duration)).getText());
        meeting.findViewById(R.id.ib_leave).performClick();
        Phone.until(() -> !video.hangUps().isEmpty());
        System.out.println("hangups " + video.hangUps());
        assertTrue(meeting.isFinishing());
    }
}
