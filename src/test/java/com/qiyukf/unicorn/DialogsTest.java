/*
 * Robolectric tests of the customer-service chat's inquiry form and its evaluation buttons, driven
 * by a local ServiceServer that pushes commands and messages and records what the client sends.
 * setUp starts the server and opens the chat activity. tearDown stops the server and clears the
 * evaluation listener that one test installs. Form tests push a form, fill its rows by index, and
 * check the sent message and the worksheet row that comes back. Evaluation tests push evaluation
 * messages and check each chat row's action button.
 */
package com.qiyukf.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ServiceServer.object;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;
import com.qiyukf.unicorn.storage.UnicornPreferences;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.unicorn.ui.inquiry.InquiryFormDialog;

import java.util.Calendar;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceServer;
import testsupport.Calls;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ServiceServer server;
    private ServiceMessageActivity chat;

    @Before
    public void setUp() {
        server = ServiceServer.start();
        chat = Calls.openChat();
    }

    @After
    public void tearDown() {
        server.stop();
        EvaluationApi.getInstance().setOnEvaluationEventListener(null);
    }

    // ---------------------------------------------------------------- the inquiry form

    private InquiryFormDialog requestForm() {
        // Six rows in this order, which the helpers address by index 0 to 5: a required name, a
        // description, a list with two options, two date-time rows and a phone row.
        JSONArray items = new JSONArray()
                .put(object("id", 1, "label", "姓名", "required", true, "type", 0))
                .put(object("id", 2, "label", "问题描述", "type", 2))
                .put(object("id", 4, "label", "问题类型", "type", 4, "options", new JSONArray().put("退款").put("换货")))
                .put(object("id", 6, "label", "预约时间", "type", 6))
                .put(object("id", 8, "label", "回访时间", "type", 6))
                .put(object("id", 9, "label", "电话", "type", 9));
        // Pushing the form command opens InquiryFormDialog at once, so it is the latest dialog.
        server.sendCommand(object("type", "form", "form", object("id", 7, "title", "售后登记", "tip", "请如实填写", "items", items)));
        InquiryFormDialog dialog = (InquiryFormDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ViewGroup item(Dialog form, int index) {
        // The index counts the children of the form's item container.
        return (ViewGroup) ((ViewGroup) form.findViewById(R.id.ysf_ll_inquiry_form_item_parent)).getChildAt(index);
    }

    private static EditText input(Dialog form, int index) {
        return item(form, index).findViewById(R.id.ysf_et_inquiry_form_item_content);
    }

    /** Taps a picker row's field, after the form's one-second guard against double taps. */
    private static Dialog openPicker(Dialog form, int index) throws InterruptedException {
        // The sleep comes before every tap, so each picker a test opens adds just over a second.
        Thread.sleep(1001);
        Phone.tap(input(form, index));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the date and time in the row's picker and taps its OK. */
    private static void pickTime(Dialog form, int index, int year, int month, int day, int hour, int minute)
            throws InterruptedException {
        Dialog picker = openPicker(form, index);
        View window = picker.getWindow().getDecorView();
        // The month is zero-based here, like Calendar's month constants.
        find(window, DatePicker.class).updateDate(year, month, day);
        find(window, TimePicker.class).setHour(hour);
        find(window, TimePicker.class).setMinute(minute);
        // OK is found by the platform's localised text, the same text the picker's button shows.
        String ok = form.getContext().getString(android.R.string.ok);
        Phone.tap(find(window, Button.class, b -> b.getText().toString().equals(ok)));
        assertFalse(picker.isShowing());
    }

    /**
     * The epoch milliseconds the form is expected to send for a pick. Seconds and milliseconds are
     * zeroed because the pickers set time only to the minute.
     */
    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day, hour, minute, 0);
        picked.set(Calendar.MILLISECOND, 0);
        return picked.getTimeInMillis();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /**
     * The node is tested before its children, so the first match in depth-first order wins. For a
     * non-group view the loop runs zero times.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> which) {
        if (type.isInstance(view) && which.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Counts the commands the server has recorded that match the predicate.
     */
    private long sent(Predicate<JSONObject> which) {
        return server.commands().stream().filter(which).count();
    }

    /**
     * Runs in an 851 by 393 dp landscape screen configuration.
     */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land")
    public void filledFormReachesTheServerAndComesBackAsAWorksheet() throws Exception {
        InquiryFormDialog form = requestForm();
        assertEquals("售后登记", ((TextView) form.findViewById(R.id.ysf_inquiry_form_title)).getText().toString());
        input(form, 0).setText("张三");
        EditText description = item(form, 1).findViewById(R.id.ysf_et_inquiry_form_item_multiline);
        description.setText("无法登录");
        // The counter shows characters typed against the 500 limit, so the four-character
        // description gives 4/500.
        assertEquals("4/500", ((TextView) item(form, 1).findViewById(R.id.ysf_tv_inquiry_form_item_multiline_count)).getText().toString());
        // List position 2 picks the second option. Position 0 is the entry that clears the pick,
        // so the options are shifted by one.
        shadowOf(find(openPicker(form, 2).getWindow().getDecorView(), ListView.class)).performItemClick(2);
        assertEquals("换货", input(form, 2).getText().toString());

        pickTime(form, 3, 2026, Calendar.DECEMBER, 24, 10, 30);
        pickTime(form, 4, 2027, Calendar.JANUARY, 5, 9, 15);
        // The field shows the pick as year-month-day and hour:minute with zero padding, while
        // formData carries epoch milliseconds as a string.
        assertEquals("2026-12-24 10:30", input(form, 3).getText().toString());
        assertEquals("2027-01-05 09:15", input(form, 4).getText().toString());
        input(form, 5).setText("13800000000");
        Phone.tap(form.findViewById(R.id.ysf_inquiry_form_done));
        assertFalse(form.isShowing());

        // The first message command holds the rows as a JSON string in its attachment's formData.
        JSONObject message = server.commands().stream().filter(c -> c.optString("type").equals("message")).findFirst().get();
        JSONArray data = new JSONArray(message.getJSONObject("attachment").getString("formData"));
        assertEquals(String.valueOf(millis(2026, Calendar.DECEMBER, 24, 10, 30)), data.getJSONObject(3).getString("value"));
        assertEquals(String.valueOf(millis(2027, Calendar.JANUARY, 5, 9, 15)), data.getJSONObject(4).getString("value"));
        // The worksheet row that comes back lists each field as its label, a full-width colon, and
        // the value the form showed.
        ViewGroup rows = Calls.row(chat, 0).findViewById(R.id.ysf_vh_work_sheet_submit_success_item_parent);
        assertEquals("预约时间：2026-12-24 10:30", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("回访时间：2027-01-05 09:15", ((TextView) rows.getChildAt(4)).getText().toString());
        assertEquals("问题类型：换货", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    @Test
    public void requiredItemLeftEmptyOrNoNetworkKeepsTheForm() {
        InquiryFormDialog form = requestForm();
        // With the required name empty, submission is refused with a toast.
        form.findViewById(R.id.ysf_inquiry_form_done).performClick();
        Phone.idle();
        assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
        input(form, 0).setText("张三");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a filled form is refused, stays open, and sends no message.
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.ysf_inquiry_form_done).performClick();
        Phone.idle();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(0, sent(c -> c.optString("type").equals("message")));
    }

    @Test
    public void unselectEntryClearsThePick() throws InterruptedException {
        InquiryFormDialog form = requestForm();
        shadowOf(find(openPicker(form, 2).getWindow().getDecorView(), ListView.class)).performItemClick(1);
        assertEquals("退款", input(form, 2).getText().toString());
        // Position 0 clears the field and brings back the hint.
        shadowOf(find(openPicker(form, 2).getWindow().getDecorView(), ListView.class)).performItemClick(0);
        assertEquals("", input(form, 2).getText().toString());
        assertEquals("请选择", input(form, 2).getHint().toString());
    }

    @Test
    public void closingAsksFirstAndThenClosesTheSession() {
        InquiryFormDialog form = requestForm();
        form.findViewById(R.id.ysf_inquiry_form_close).performClick();
        // The negative button keeps the form open. The later positive press closes it and sends
        // exactly one close_session with this reason.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(form.isShowing());
        form.findViewById(R.id.ysf_inquiry_form_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(form.isShowing());
        assertEquals(1, sent(c -> c.optString("type").equals("close_session")
                && c.optString("reason").equals("QIYU_INQUIRY_FORM_CLOSE")));
    }

    // ---------------------------------------------------------------- evaluation

    private JSONObject evaluation(int status, boolean evaluated, boolean modifiable, int times, boolean closed,
                                  int pageType, int timeoutMinutes) {
        // The parameters fill, in order, status, evaluated, modifiable, evaluation times, closed,
        // page type and timeout in minutes. The session id is the server's current one, as a
        // number.
        return object("cmd", ServiceServer.EVALUATION, "content", "请对本次服务进行评价", "evaluationStatus", status,
                "evaluated", evaluated, "modifiable", modifiable, "evaluationTimes", times, "evaluationClosed", closed,
                "sessionId", Long.parseLong(server.sessionId()), "evaluationInfo", object("timeoutMinutes", timeoutMinutes,
                        "pageType", pageType, "title", "服务评价", "type", 1,
                        "entryList", new JSONArray().put("满意").put("一般").put("不满意")));
    }

    /**
     * The action button of the chat row at this index.
     */
    private Button evaluateButton(int row) {
        return Calls.row(chat, row).findViewById(R.id.ysf_btn_button_holder_action);
    }

    @Test
    public void evaluationThroughTheBuiltInEvaluation() {
        // Status 1, not yet evaluated, modifiable, and page type 0, which opens the built-in list
        // of choices.
        server.sendMessage(evaluation(1, false, true, 0, false, 0, 30));
        assertEquals("立即评价", evaluateButton(0).getText().toString());
        evaluateButton(0).performClick();
        // Choosing item 1 sends option 1. After that the button is relabelled but stays enabled,
        // so the evaluation can be changed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, sent(c -> c.optString("type").equals("evaluation") && c.optInt("option") == 1));
        assertEquals("修改评价", evaluateButton(0).getText().toString());
        assertTrue(evaluateButton(0).isEnabled());
    }

    @Test
    public void evaluationButtonStates() {
        // Four rows give four states: status 0 hides the button, evaluated and not modifiable
        // hides it, two earlier evaluations relabel it, and closed disables it with the ended
        // label.
        server.sendMessage(evaluation(0, false, true, 0, false, 0, 30));
        server.sendMessage(evaluation(1, true, false, 1, false, 0, 30));
        server.sendMessage(evaluation(1, false, true, 2, false, 0, 30));
        server.sendMessage(evaluation(1, false, true, 0, true, 0, 30));
        assertEquals(View.GONE, evaluateButton(0).getVisibility());
        assertEquals(View.GONE, evaluateButton(1).getVisibility());
        assertEquals("再次评价", evaluateButton(2).getText().toString());
        assertFalse(evaluateButton(3).isEnabled());
        assertEquals("评价已结束", evaluateButton(3).getText().toString());
    }

    @Test
    public void evaluationAfterItsWindowOnlyToasts() {
        server.sendMessage(evaluation(1, false, true, 0, false, 0, 1));
        // The window is one minute and the saved evaluation time is 61000 ms old, more than 60000
        // ms, so the click only toasts and sends nothing.
        UnicornPreferences.saveEvaluationTime(server.sessionId(), System.currentTimeMillis() - 61000);
        evaluateButton(0).performClick();
        Phone.idle();
        assertEquals("已超过评价时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent(c -> c.optString("type").equals("evaluation")));
    }

    @Test
    public void hostPageEvaluationGoesToTheHostsListenerOrToasts() {
        // Page type 2 needs the host's listener. Without one, the click toasts. With one, the
        // listener gets the entry with the session id, title and three choices.
        server.sendMessage(evaluation(1, false, true, 0, false, 2, 30));
        evaluateButton(0).performClick();
        Phone.idle();
        assertEquals("请在应用中设置评价页面", ShadowToast.getTextOfLatestToast());

        EvaluationOpenEntry[] opened = new EvaluationOpenEntry[1];
        EvaluationApi.getInstance().setOnEvaluationEventListener((entry, context) -> opened[0] = entry);
        evaluateButton(0).performClick();
        assertNotNull(opened[0]);
        assertEquals(Long.parseLong(server.sessionId()), opened[0].getSessionId());
        assertEquals("服务评价", opened[0].getTitle());
        assertEquals(3, opened[0].getEvaluationEntryList().size());
    }
}
