/*
 * Shows a worksheet-submitted bubble: a label plus one row per question and answer.
 * bindContentView parses the attachment's items JSON into Item objects, formats type-6 values as
 * dates, then inflates one text row per item into itemContainer.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.r.i;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.attach.notify.WorksheetSubmitAttachment;
import com.qiyukf.unicorn.theme.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksheetSubmitViewHolder extends MsgViewHolderBase {

    private LinearLayout parentLayout;

    private TextView labelView;

    private LinearLayout itemContainer;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_viewholder_worksheet_submit_success;
    }

    @Override
    protected void inflateContentView() {
        // These views come from the layout returned by getContentResId, so they are only valid
        // after that layout is inflated.
        parentLayout = (LinearLayout) findViewById(R.id.ysf_ll_work_sheet_submit_success_parent);
        labelView = (TextView) findViewById(R.id.ysf_tv_work_sheet_submit_success_label);
        itemContainer = (LinearLayout) findViewById(R.id.ysf_vh_work_sheet_submit_success_item_parent);
        // The fixed background is set first, and the theme's bubble style is applied on top of it.
        parentLayout.setBackgroundResource(R.drawable.ysf_msg_blue_back_rigth_selector);
        ThemeManager.getInstance().applyBubbleStyle(parentLayout);
    }

    @Override
    protected void bindContentView() {
        WorksheetSubmitAttachment attachment = (WorksheetSubmitAttachment) message.getAttachment();
        labelView.setText(attachment.getLabel());
        List<WorksheetSubmitAttachment.Item> list = new ArrayList<>();
        JSONArray array = i.b(attachment.getItemsJson());
        // A JSONException ends parsing, and the items read before the failing element are still
        // shown.
        try {
            for (int j = 0; j < array.length(); j++) {
                WorksheetSubmitAttachment.Item item = new WorksheetSubmitAttachment.Item();
                JSONObject jsonObject = array.getJSONObject(j);
                item.setQuestion(i.e(jsonObject, "question"));

                // type 6 holds a timestamp that is shown as a date
                int type = i.a(jsonObject, "type");
                // For type 6, an empty value or one that reads as 0 leaves the item's value unset,
                // so the row later shows "--".
                if (type == 6) {
                    if (!TextUtils.isEmpty(i.e(jsonObject, "value")) && 0 != i.b(jsonObject, "value")) {
                        Date date = new Date(i.b(jsonObject, "value"));
                        // The timestamp is formatted as year-month-day hour:minute in the device's
                        // default time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        item.setValue(simpleDateFormat.format(date));
                    }
                } else {
                    item.setValue(i.e(jsonObject, "value"));
                }

                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list clears the rows of a message bound before and shows none.
        if (list.size() == 0) {
            itemContainer.removeAllViews();
            return;
        }

        // Old rows are removed first because the container keeps views from the message this
        // holder showed before.
        itemContainer.removeAllViews();

        for (int index = 0; index < list.size(); index++) {
            WorksheetSubmitAttachment.Item item = list.get(index);
            String value = item.getValue();
            // A missing or empty answer is shown as "--" so the row never ends with a bare
            // separator.
            if (TextUtils.isEmpty(value)) {
                value = "--";
            }
            // Inflating with a null parent means the row's root layout parameters are not applied
            // when it is added.
            View view = LayoutInflater.from(context).inflate(R.layout.ysf_item_vh_leave_msg_local, null);
            TextView textView = view.findViewById(R.id.ysf_tv_item_vh_leave_msg_msg_value);
            // Each row reads question, a full-width colon, then the value.
            textView.setText(item.getQuestion() + "：" + value);
            itemContainer.addView(view);
        }
    }

    @Override
    protected int rightBackground() {
        // no need to set background,do customization with parent
        return 0;
    }
}
