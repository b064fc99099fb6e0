package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static standin.ServiceServer.object;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.activity.AnswerAndDialingActivity;
import com.qiyukf.videomodule.activity.MainMeetingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceServer;
import xyz.fenvifen.sdk.GameSDKMainActivity;
import xyz.fenvifen.sdk.QiYuSDK;

/** The game's part for the customer-service tests: the service chat open, calls rung and answered. */
public final class Calls {

    /** The staff's uid in the room. */
    public static final long STAFF = 42;

    private Calls() {
    }

    /** The launcher, QiYuSDK.Init and the service chat, as the game opens them. */
    public static ServiceMessageActivity openChat() {
        Robolectric.buildActivity(GameSDKMainActivity.class).setup();
        QiYuSDK.Init("appkey-1", 7L);
        return openService();
    }

    /** The service chat, opened as the game opens it. */
    public static ServiceMessageActivity openService() {
        QiYuSDK.OpenServiceActivity("264", 2, "售后", "订单问题", "https://shop.example/order", "");
        return Phone.launch(ServiceMessageActivity.class).get();
    }

    /** The chat list's row at the position, as shown now. */
    public static View row(ServiceMessageActivity chat, int position) {
        ListView list = chat.findViewById(com.qiyukf.unicorn.R.id.ysf_lv_service_messages);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The service calls the user; returns the ringing call screen. */
    public static AnswerAndDialingActivity ring(ServiceServer service, String protocolUrl) {
        return ringing(service, protocolUrl).get();
    }

    private static ActivityController<AnswerAndDialingActivity> ringing(ServiceServer service, String protocolUrl) {
        service.sendCommand(object("type", "video_invite", "sessionid", service.sessionId(), "roomName", "room_a",
                "protocolUrl", protocolUrl, "staffInfo", object("name", "小王", "avatar", "", "hint", "请稍候")));
        Phone.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Phone.launch(AnswerAndDialingActivity.class);
    }

    /** An answered call, the permissions granted, with the staff in the room showing video. */
    public static MainMeetingActivity meeting(ServiceServer service) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        ActivityController<AnswerAndDialingActivity> ring = ringing(service, "");
        ring.get().findViewById(R.id.ysf_answer_dialog_answer_Iv).performClick();
        ring.pause().stop().destroy();
        MainMeetingActivity meeting = Phone.launch(MainMeetingActivity.class).get();
        NERtcEx.getInstance().remoteJoin(STAFF);
        NERtcEx.getInstance().remoteVideo(STAFF, true);
        Phone.idle();
        return meeting;
    }
}
