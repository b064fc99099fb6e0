/*
 * Shows an inquiry form as a full-screen dialog anchored to the bottom, with one row per form
 * item, and turns the user's answers into a custom session message. The constructor inflates the
 * layout, themes the done button, wires the done and close actions, and then builds the rows. Each
 * row is tagged with its item. setItemValue and submit find rows by walking the container's
 * children and reading those tags. Picker rows are filled through setItemValue. The time picker
 * also records its millisecond value in selectedTimes, which submit reads in place of the
 * displayed text.
 */
package com.qiyukf.unicorn.ui.inquiry;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.r.i;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.event.EventService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;
import com.qiyukf.unicorn.model.InquiryForm;
import com.qiyukf.unicorn.protocol.attach.form.InquiryFormAttachment;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.theme.ThemeDrawables;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.util.NetworkUtils;
import com.qiyukf.unicorn.util.ScreenUtil;
import com.qiyukf.unicorn.util.ToastUtil;
import com.qiyukf.unicorn.widget.MultipleStatusLayout;
import com.qiyukf.unicorn.widget.ScrollGridView;
import com.qiyukf.unicorn.widget.dialog.ProgressDialog;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;
import com.qiyukf.unicorn.widget.timepicker.TimeSelector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the select listener so that option dialogs opened for type 4 and 5 rows report their
 * choice back through onItemSelected.
 */
public final class InquiryFormDialog extends Dialog implements InquirySelectDialog.OnSelectListener {

    /**
     * Used for string lookups and as the host of the child dialogs. The close listener uses
     * getContext() instead.
     */
    Context context;

    private ScrollGridView annexGridView;
    private MultipleStatusLayout statusLayout;
    private TextView tipView;
    private Button doneButton;
    private TextView annexLabel;
    private LinearLayout itemContainer;
    private TextView titleView;
    private ImageView closeView;

    /**
     * Sent only with the close-session event. Submit builds its message for
     * SessionHelper.getSessionId().
     */
    private String sessionId;
    private InquiryForm form;
    /**
     * Created on the first submit that passes the required check, then reused by later submits.
     */
    private ProgressDialog progressDialog;
    /** The picked time in milliseconds of each type 6 item, by item id. */
    final Map<Long, Long> selectedTimes = new HashMap<>();


    /**
     * setContentView must run before the findViewById calls, and populateItems comes last because
     * it fills the views bound above.
     */
    public InquiryFormDialog(Context context, String sessionId, InquiryForm form) {
        super(context, R.style.ysf_popup_dialog_style);
        this.context = context;
        this.sessionId = sessionId;
        this.form = form;
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_inquiry_form, null));
        //绑定元素
        annexGridView = findViewById(R.id.ysf_gv_inquiry_form_annex_list);
        statusLayout = findViewById(R.id.ysf_msl_inquiry_form_parent);
        tipView = findViewById(R.id.ysf_tv_inquiry_form_tip);
        doneButton = findViewById(R.id.ysf_inquiry_form_done);
        annexLabel = findViewById(R.id.ysf_tv_inquiry_form_annex_label);
        itemContainer = findViewById(R.id.ysf_ll_inquiry_form_item_parent);
        titleView = findViewById(R.id.ysf_inquiry_form_title);
        closeView = findViewById(R.id.ysf_inquiry_form_close);
        // 主题色
        if (ThemeManager.getInstance().isThemeEnabled()) {
            doneButton.setBackgroundDrawable(ThemeDrawables.createButtonBackground(ThemeManager.getInstance().getTheme().getThemeColor()));
        } else {
            doneButton.setBackgroundResource(R.drawable.ysf_evaluation_dialog_btn_submit_bg_selector);
        }
        ThemeManager.getInstance().applyTheme(doneButton);
        // 事件绑定
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                String msg = getContext().getString(R.string.ysf_dialog_close_form);
                UnicornDialog.showDoubleBtnDialog(getContext(), null, msg, true, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Only the first button (which == 0) confirms. It sends the close event
                        // for this session and cancels the dialog. Any other choice leaves the
                        // form open.
                        if (which == 0) {
                            EventService.closeSession(sessionId, "QIYU_INQUIRY_FORM_CLOSE");
                            cancel();
                        }
                    }
                });
            }
        });
        populateItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window attributes are changed after super.onCreate, making the dialog fill the
        // screen in both dimensions and anchoring it to the bottom.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    private void populateItems() {
        // An empty title keeps whatever the layout shows, while an empty tip hides the tip view
        // entirely.
        if (!TextUtils.isEmpty(form.getTitle())) {
            titleView.setText(form.getTitle());
        }
        if (!TextUtils.isEmpty(form.getTip())) {
            tipView.setText(form.getTip());
        } else {
            tipView.setVisibility(View.GONE);
        }
        statusLayout.showContent();
        // Rows are added in the order of form.getItems(). That order also sets the order of the
        // submitted JSON array.
        for (final InquiryForm.Item item : form.getItems()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String label = item.getLabel();
            // A missing label falls back to the "please input" string, and the required marker is
            // appended after it. For example, a required item labelled "Name" shows "Name"
            // followed by the require_field text.
            if (!TextUtils.isEmpty(label)) {
                spannableStringBuilder.append(label);
            } else {
                spannableStringBuilder.append(context.getString(R.string.ysf_please_input_str));
            }

            // 检查是否必填
            if (item.isRequired()) {
                spannableStringBuilder.append(context.getString(R.string.ysf_require_field));
            }
            View.OnClickListener onClickListener = null;
            // 点击事件
            switch (item.getType()) {
                case 4:
                case 5:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // lastClickTime is shared by every picker row, so a tap within 1000 ms
                            // of the last accepted tap on any row is ignored.
                            if (isRepeatClick())
                                return;
                            InquirySelectDialog dialog = new InquirySelectDialog(context,
                                    item);
                            dialog.setOnSelectListener(InquiryFormDialog.this);
                            dialog.show();
                        }
                    };
                    break;
                case 6:
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isRepeatClick()) {
                                return;
                            }
                            // 弹窗
                            TimeSelector timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
                                @Override
                                public void handle(String time, String replyDate) {
                                    // 回调 返回字符串和毫秒
                                    StringTokenizer tokenizer = new StringTokenizer(replyDate, ",");
                                    // The first comma-separated token of replyDate is parsed as
                                    // the millisecond time that gets submitted. A missing or
                                    // non-numeric token throws here. Each type 6 row keeps its
                                    // own pick.
                                    selectedTimes.put(item.getId(), Long.valueOf(tokenizer.nextToken()));
                                    setItemValue(item.getId(), time);
                                }
                            }, "1900-01-01 00:00:00", "2050-12-31 00:00:00", true, true, true, true, true, "yyyy-MM-dd HH:mm", item.getLabel());
                            // Opens the picker positioned at the current date and time.
                            timeSelector.setCurrentData(new Date());
                            timeSelector.show();
                        }
                    };
                    break;
            }

            // The row is inflated without a parent, so its width and margin come only from the
            // params passed to addView below.
            final ViewGroup itemView = (ViewGroup) View.inflate(context, R.layout.ysf_item_inquiry_form_dialog, null);
            itemView.setTag(item);
            TextView itemLabel = itemView.findViewById(R.id.ysf_tv_item_inquiry_form_label);
            ImageView arrow = itemView.findViewById(R.id.ysf_iv_inquiry_form_info_arrow);
            LinearLayout inputLayout = itemView.findViewById(R.id.ysf_rl_item_inquiry_form_input);
            EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_content);
            LinearLayout multilineLayout = itemView.findViewById(R.id.ysf_ll_inquiry_form_item_multiline_parent);
            EditText multilineValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_multiline);
            final TextView multilineCount = itemView.findViewById(R.id.ysf_tv_inquiry_form_item_multiline_count);
            itemLabel.setText(spannableStringBuilder);
            if (onClickListener != null) {
                // Replaces any filters the field had with a very large length limit, so picked
                // values are not cut short.
                itemValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000000000)});
                arrow.setVisibility(View.VISIBLE);
                inputLayout.setOnClickListener(onClickListener);
                itemValue.setOnClickListener(onClickListener);
                // Picker rows must not take focus or open the keyboard. Taps on the row or its
                // field go to the picker's listener, and the value is only written through
                // setItemValue.
                itemValue.setFocusable(false);
                itemValue.setFocusableInTouchMode(false);
                itemValue.setHint(R.string.ysf_please_choose_str);
            } else {
                // Non-picker rows. Type 2 swaps the single-line field for the multiline block, and
                // its counter is rewritten on every change from the text length. For example, 37
                // characters show "37/500".
                multilineValue.setHint(R.string.ysf_please_input_str);
                if (item.getType() == 2) {
                    multilineLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    multilineCount.setText("0/500");
                    multilineValue.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            multilineCount.setText(charSequence.length() + "/500");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                } else if (item.getType() == 3) {
                    arrow.setVisibility(View.GONE);
                    // Type 3 gets a numeric keyboard, type 9 a phone keyboard capped at 15
                    // characters, and type 10 an email keyboard. Any other type keeps the layout's
                    // default input.
                    itemValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (item.getType() == 9) {
                    arrow.setVisibility(View.GONE);
                    itemValue.setInputType(InputType.TYPE_CLASS_PHONE);
                    itemValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else if (item.getType() == 10) {
                    arrow.setVisibility(View.GONE);
                    itemValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    arrow.setVisibility(View.GONE);
                }
            }
            // Each row spans the full width, with a 10 dp gap below it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = ScreenUtil.dpToPx(10.0F);
            itemContainer.addView(itemView, layoutParams);
        }
    }

    @Override
    public void onItemSelected(long id, String value) {
        setItemValue(id, value);
    }

    /**
     * Scans the rows in order and writes into the first one whose item id matches and whose type
     * is not 0, then stops. If no row matches, nothing changes.
     */
    void setItemValue(long id, String value) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ViewGroup itemView = (ViewGroup) itemContainer.getChildAt(i);
            if (itemView.getTag() != null) {
                InquiryForm.Item item = (InquiryForm.Item) itemView.getTag();
                if (item.getId() == id && item.getType() != 0) {
                    EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_content);
                    // The "unselect" string or an empty value clears the field and restores the
                    // "please choose" hint. Otherwise the value is shown as given.
                    if (context.getString(R.string.ysf_unselect_str).equals(value) || TextUtils.isEmpty(value)) {
                        itemValue.setHint(R.string.ysf_please_choose_str);
                        value = null;
                    }
                    itemValue.setText(value);
                    return;
                }
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted tap. The timestamp
     * moves only on accepted taps, so ignored taps do not extend the window. For example, with a
     * tap accepted at 0 ms, a tap at 600 ms is ignored and one at 1000 ms is accepted.
     */
    private boolean isRepeatClick() {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Starts at 0, so the first tap is always accepted, because the current time is far more than
     * 1000 ms past it.
     */
    long lastClickTime = 0;

    private void submit() {
        // Without a network the form is neither checked nor sent, and the dialog stays open.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showToast(context.getString(R.string.ysf_network_unable));
            return;
        }
        // 检查空
        boolean unfilledRequiredRequestData = false;
        // The first pass checks required rows only. Type 2 rows are read from the multiline field
        // and all others from the single-line field. The loop stops at the first empty required
        // row.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ViewGroup itemView = (ViewGroup) itemContainer.getChildAt(i);
            if (itemView.getTag() != null) {
                InquiryForm.Item item = (InquiryForm.Item) itemView.getTag();
                if (item.getType() == 2) {
                    EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_multiline);
                    Editable editable = itemValue.getText();
                    if (item.isRequired() && TextUtils.isEmpty(editable)) {
                        unfilledRequiredRequestData = true;
                        break;
                    }
                } else {
                    EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_content);
                    if (item.isRequired() && TextUtils.isEmpty(itemValue.getText().toString())) {
                        unfilledRequiredRequestData = true;
                        break;
                    }
                }
            }
        }
        // One toast covers every missing field. dismissProgress only matters if an earlier submit
        // left the progress dialog showing.
        if (unfilledRequiredRequestData) {
            ToastUtil.showToast(context.getString(R.string.ysf_leave_msg_menu_required_tips));
            dismissProgress();
            return;
        }
        // 构造消息体，得到结果
        String submitTip = context.getString(R.string.ysf_submit_ing_str);
        // The progress dialog cannot be cancelled by the user and carries the "submitting"
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(submitTip);
        }
        progressDialog.show();
        InquiryFormAttachment formAttachment = new InquiryFormAttachment();
        JSONArray itemArray = new JSONArray();
        // The second pass builds one JSON entry per tagged row, in row order, from the item id,
        // label, type and the value chosen below.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ViewGroup itemView = (ViewGroup) itemContainer.getChildAt(i);
            if (itemView.getTag() != null) {
                InquiryForm.Item item = (InquiryForm.Item) itemView.getTag();
                JSONObject itemObject = new JSONObject();
                String value;
                com.qiyukf.nimlib.r.i.a(itemObject, "id", item.getId());
                // Type 2 and the generic types both send their trimmed text, but they read from
                // different fields.
                if (item.getType() == 2) {
                    EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_multiline);
                    value = itemValue.getText().toString().trim();
                } else if (item.getType() == 6) {
                    // Type 6 sends the item's stored millisecond value rather than the displayed
                    // text, and none means nothing was picked, which is sent as "". The required
                    // check above still looks only at the displayed text.
                    Long selectedTime = selectedTimes.get(item.getId());
                    value = selectedTime == null ? "" : String.valueOf(selectedTime);
                } else {
                    EditText itemValue = itemView.findViewById(R.id.ysf_et_inquiry_form_item_content);
                    value = itemValue.getText().toString().trim();
                }
                com.qiyukf.nimlib.r.i.a(itemObject, "question", item.getLabel());
                com.qiyukf.nimlib.r.i.a(itemObject, "value", value);
                com.qiyukf.nimlib.r.i.a(itemObject, "type", item.getType());
                com.qiyukf.nimlib.r.i.a(itemArray, itemObject);
            }
        }
        // Form id and title come from the InquiryForm, and the collected rows are attached as a
        // JSON array string.
        formAttachment.setFormId(form.getId());
        formAttachment.setTitle(form.getTitle());
        formAttachment.setFormData(itemArray.toString());
        // The message is built for the current session, marked successful, and handed to
        // SessionHelper.saveMessage. The progress dialog is then dismissed and the form cancelled
        // in the same call.
        IMMessage message = UnicornMessageBuilder.buildCustomMessage(SessionHelper.getSessionId(), formAttachment);
        message.setStatus(MsgStatusEnum.success);
        SessionHelper.saveMessage(message);
        dismissProgress();
        cancel();
    }


}
