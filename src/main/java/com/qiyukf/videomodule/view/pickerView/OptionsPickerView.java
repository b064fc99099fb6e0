/*
 * Shows a list of labels in a dialog, with a confirm button below the list. Tapping a row checks
 * it and records its index, and confirming dismisses the dialog and reports that index to the
 * select listener. Callers fill the list with setNPicker before show and may preselect a row with
 * setSelectOptions. Both listeners get the row index as the first value, and the other two values
 * are always zero.
 */
package com.qiyukf.videomodule.view.pickerView;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.ScreenUtil;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectChangeListener;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that picks one option of a list (the first of its columns): a tap selects, the confirm
 * button reports the selection.
 */
public class OptionsPickerView {

    /**
     * Height of one row in dp. The list is sized to show itemVisibleCount rows, so 3 rows give 132
     * dp.
     */
    private static final int ROW_DP = 44;

    private final Dialog dialog;
    private final ListView list;
    private final OnOptionsSelectChangeListener changeListener;
    /**
     * This is the index that confirm reports. It starts at 0, so confirming without a tap or a
     * preselection reports the first row.
     */
    private int selected;

    public OptionsPickerView(Context context, final OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int itemVisibleCount) {
        this.changeListener = changeListener;
        dialog = new Dialog(context, R.style.ysf_video_dialog_style);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.ysf_video_white);
        final Button confirm = new Button(context);
        confirm.setText(R.string.ysf_picker_confirm);
        // The dialog is dismissed before the listener runs. The listener gets the last recorded
        // index, with the confirm button as its view.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            selectListener.onOptionsSelect(selected, 0, 0, confirm);
        });
        list = new ListView(context);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener((parent, view, position, id) -> select(position));
        // The height is worked out in dp before the conversion to pixels, so rows beyond
        // itemVisibleCount scroll inside the list.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(context, ROW_DP * itemVisibleCount)));
        layout.addView(confirm);
        dialog.setContentView(layout);
    }

    /** The options of the columns; this picker shows the first. */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        // Only options1 is shown, and options2 and options3 are ignored. Each element's label
        // comes from String.valueOf.
        List<String> labels = new ArrayList<>();
        for (Object option : options1) {
            labels.add(String.valueOf(option));
        }
        // The platform's single-choice row layout draws the check mark that setItemChecked turns
        // on.
        list.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, labels));
    }

    /**
     * A preselection and a tap end in the same state: the stored index and the checked row always
     * match.
     */
    public void setSelectOptions(int option1) {
        selected = option1;
        list.setItemChecked(option1, true);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Row taps land here. The tap is recorded the same way as a preselection, and then the change
     * listener is told, if there is one.
     */
    private void select(int position) {
        setSelectOptions(position);
        if (changeListener != null) {
            changeListener.onOptionsSelectChanged(position, 0, 0);
        }
    }
}
