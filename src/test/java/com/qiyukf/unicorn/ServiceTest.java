/*
 * Robolectric tests that drive the customer-service chat through the game SDK against a local
 * ServiceServer, which records the commands the SDK sends and pushes messages and commands back to
 * it. Each test starts the server, sets up GameSDKMainActivity and calls QiYuSDK.Init, then checks
 * one flow. The flows are the session's account after user info and logout, the apply command and
 * title on opening the service, which pushed messages get list rows, the queue-leave button, and
 * worksheet row formatting. Pushed messages become ListView rows that the tests read back through
 * Calls.row.
 */
package com.qiyukf.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.ServiceServer.object;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.uikit.session.MsgAdapter;
import com.qiyukf.unicorn.protocol.attach.event.QueueCancelAttachment;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.unicorn.ui.viewholder.QueueCancelViewHolder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;
import testsupport.Calls;
import testsupport.Phone;
import xyz.fenvifen.sdk.GameSDKMainActivity;
import xyz.fenvifen.sdk.QiYuSDK;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * A fresh server is started for every test and stopped in tearDown, so recorded commands and
     * the account never carry over between tests.
     */
    private ServiceServer server;
    private ServiceMessageActivity chat;

    @Before
    public void setUp() {
        // The server comes up before the activity and Init run, so it is already listening for
        // anything those steps send.
        server = ServiceServer.start();
        Robolectric.buildActivity(GameSDKMainActivity.class).setup();
        QiYuSDK.Init("appkey-1", 7L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a WORKSHEET_SUBMIT message whose items array holds objects with question, value and
     * type keys; an empty array is a valid worksheet with no rows.
     */
    private static JSONObject worksheet(JSONArray items) {
        return object("cmd", ServiceServer.WORKSHEET_SUBMIT, "label", "留言已提交", "items", items);
    }

    /**
     * Reads child number item of the worksheet row's item container as a TextView; a child that is
     * not a TextView throws ClassCastException and a missing index gives null.
     */
    private static String rowText(View worksheetRow, int item) {
        ViewGroup items = worksheetRow.findViewById(R.id.ysf_vh_work_sheet_submit_success_item_parent);
        return ((TextView) items.getChildAt(item)).getText().toString();
    }

    /**
     * The account is cleared both from the server side, by an sdk_event with eventType 3, and from
     * the app side by Logout, which runs after a second SetUserInfo.
     */
    @Test
    public void userInfoAndLogoutChangeTheSessionsUserAndTheServiceCanLogOut() {
        assertNull(server.account());
        QiYuSDK.SetUserInfo("u1", "[{\"key\":\"real_name\",\"value\":\"张三\"}]");
        assertEquals("u1", server.account());
        server.sendCommand(object("type", "sdk_event", "eventType", 3));
        assertNull(server.account());
        QiYuSDK.SetUserInfo("u2", "[]");
        QiYuSDK.Logout();
        assertNull(server.account());
    }

    /**
     * The first recorded command must be apply, carrying the source title, VIP level 2 and group
     * id "264" that Calls.openService supplies.
     */
    @Test
    public void chatListsTheSessionsMessagesAndItsLinksReachTheGame() {
        chat = Calls.openService();
        JSONObject apply = server.commands().get(0);
        assertEquals("apply", apply.optString("type"));
        assertEquals("订单问题", apply.optString("sourceTitle"));
        assertEquals(2, apply.optInt("vipLevel"));
        assertEquals("264", apply.optString("groupId"));
        assertEquals("售后", ((TextView) chat.findViewById(R.id.ysf_tv_service_title)).getText().toString());

        server.sendMessage(object("cmd", ServiceServer.QUEUE_CANCEL, "content", "排队中 https://help.example/q"));
        // cmd 99 has no view holder, so of the three messages only two reach the adapter: the
        // queue row at 0 and the worksheet at 1.
        server.sendMessage(object("cmd", 99, "content", "no view for this"));
        server.sendMessage(worksheet(new JSONArray().put(object("question", "姓名", "value", "张三", "type", 0))));
        ListView list = chat.findViewById(R.id.ysf_lv_service_messages);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("姓名：张三", rowText(Calls.row(chat, 1), 0));

        TextView content = Calls.row(chat, 0).findViewById(R.id.ysf_tv_button_holder_content);
        Spanned text = (Spanned) content.getText();
        // Takes the first ClickableSpan in the queue text; if the URL in the content were not
        // turned into a link, index 0 would throw.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        // The click posts its work, so the looper is idled before the latest toast is read.
        Phone.idle();
        assertEquals("https://help.example/q", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two clicks must produce exactly one quit_queue command; the row is fetched again from the
     * list so the disabled state is checked on the view the adapter binds, not just the clicked
     * button.
     */
    @Test
    public void leavingTheQueueReachesTheServerOnceAndDisablesTheButton() {
        chat = Calls.openService();
        server.sendMessage(object("cmd", ServiceServer.QUEUE_CANCEL, "content", "排队中"));
        Button leave = Calls.row(chat, 0).findViewById(R.id.ysf_btn_button_holder_action);
        assertEquals("退出排队", leave.getText().toString());
        assertTrue(leave.isEnabled());
        leave.performClick();
        leave.performClick();
        assertEquals(1, server.commands().stream().filter(c -> c.optString("type").equals("quit_queue")).count());
        assertFalse(((Button) Calls.row(chat, 0).findViewById(R.id.ysf_btn_button_holder_action)).isEnabled());
    }

    @Test
    public void queueClickWithoutAnEventListenerChangesNothing() {
        chat = Calls.openService();
        server.sendMessage(object("cmd", ServiceServer.QUEUE_CANCEL, "content", "排队中"));
        ListView list = chat.findViewById(R.id.ysf_lv_service_messages);
        // A second adapter is built with only the queue-cancel holder and null as its second
        // argument, reusing the message from the live list. The click must leave the button
        // enabled, the attachment not cancelled, and the server with no quit_queue.
        MsgAdapter adapter = new MsgAdapter(Collections.singletonMap(QueueCancelAttachment.class, QueueCancelViewHolder.class), null);
        adapter.setMessages(Collections.singletonList(((MsgAdapter) list.getAdapter()).getItem(0)));
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.ysf_btn_button_holder_action).performClick();
        assertTrue(row.findViewById(R.id.ysf_btn_button_holder_action).isEnabled());
        assertFalse(((QueueCancelAttachment) adapter.getItem(0).getAttachment()).isCancelled());
        assertTrue(server.commands().stream().noneMatch(c -> c.optString("type").equals("quit_queue")));
    }

    /**
     * Type 6 values are epoch milliseconds formatted as yyyy-MM-dd HH:mm in the default time zone.
     * An empty value and a type 6 value of "0" both show "--".
     */
    @Test
    public void worksheetRowsShowDatesAndDashesAndAnEmptyListClearsEarlierRows() {
        chat = Calls.openService();
        long when = 1700000000000L;
        server.sendMessage(worksheet(new JSONArray()
                .put(object("question", "预约时间", "value", String.valueOf(when), "type", 6))
                .put(object("question", "备注", "value", "", "type", 1))
                .put(object("question", "回访时间", "value", "0", "type", 6))));
        server.sendMessage(worksheet(new JSONArray()));
        View first = Calls.row(chat, 0);
        assertEquals("预约时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(when)), rowText(first, 0));
        assertEquals("备注：--", rowText(first, 1));
        assertEquals("回访时间：--", rowText(first, 2));

        ListView list = chat.findViewById(R.id.ysf_lv_service_messages);
        // Rebinding position 1, the empty worksheet, onto the first row's view as convertView must
        // leave zero item children, so a reused row drops the three earlier items.
        View reused = list.getAdapter().getView(1, first, list);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.ysf_vh_work_sheet_submit_success_item_parent)).getChildCount());
    }
}
