/*
 * Lists a form item's options under its label, with an extra first entry taken from the unselect
 * string. A tap reports the entry's text with the item's id to one listener and then closes the
 * dialog.
 */
package com.qiyukf.unicorn.ui.inquiry;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.model.InquiryForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a form item's options; the first entry clears the item.
 */
class InquirySelectDialog extends Dialog {

    interface OnSelectListener {
        void onItemSelected(long id, String value);
    }

    private OnSelectListener listener;

    InquirySelectDialog(Context context, final InquiryForm.Item item) {
        super(context, R.style.ysf_popup_dialog_style);
        setTitle(item.getLabel());
        final List<String> entries = new ArrayList<>();
        // The unselect entry takes index 0, so option n of the item sits at list position n+1.
        entries.add(context.getString(R.string.ysf_unselect_str));
        entries.addAll(item.getOptions());
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // With no listener set, a tap only closes the dialog.
            if (listener != null) {
                // The value passed is the shown text, so tapping the first entry passes the
                // unselect string itself, not null.
                listener.onItemSelected(item.getId(), entries.get(position));
            }
            dismiss();
        });
        setContentView(list);
    }

    void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
