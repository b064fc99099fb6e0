package com.qiyukf.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;
import testsupport.Phone;
import xyz.fenvifen.sdk.GameSDKMainActivity;
import xyz.fenvifen.sdk.QiYuSDK;

import static standin.ServiceServer.object;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private ServiceServer server;
    private ServiceMessageActivity chat;

    @Before
    public void setUp() {
        server = ServiceServer.start();
        Robolectric.buildActivity(GameSDKMainActivity.class).setup();
        QiYuSDK.Init("appkey-1", 7L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ServiceMessageActivity openChat() {
        QiYuSDK.OpenServiceActivity("", 2, "售后", "订单问题", "https://shop.example/order", "");
        chat = Phone.launch(ServiceMessageActivity.class).get();
        return chat;
    }

    private View row(int position) {
        ListView list = chat.findViewById(R.id.ysf_lv_service_messages);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void smoke() {
        QiYuSDK.SetUserInfo("u1", "{}");
        assertEquals("u1", server.account());
        openChat();
        assertEquals("售后", ((TextView) chat.findViewById(R.id.ysf_tv_service_title)).getText().toString());
        server.sendMessage(object("cmd", ServiceServer.QUEUE_CANCEL, "content", "排队中，前面还有2人 https://help.example/q"));
        View queue = row(0);
        Button button = queue.findViewById(R.id.ysf_btn_button_holder_action);
        assertEquals("退出排队", button.getText().toString());
        button.performClick();
        assertEquals("quit_queue", server.commands().get(server.commands().size() - 1).optString("type"));
        row(0);
        assertFalse(((Button) row(0).findViewById(R.id.ysf_btn_button_holder_action)).isEnabled());
    }
}
