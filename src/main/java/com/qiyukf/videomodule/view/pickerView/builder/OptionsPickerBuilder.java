/*
 * Collects the picker's context, confirm listener, optional change listener and visible row count,
 * then passes them to the view's constructor in build. Each call to build makes a new dialog from
 * the current values, and the setters return the builder so calls can be chained.
 */
package com.qiyukf.videomodule.view.pickerView.builder;

import android.content.Context;

import com.qiyukf.videomodule.view.pickerView.OptionsPickerView;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectChangeListener;
import com.qiyukf.videomodule.view.pickerView.listener.OnOptionsSelectListener;

/**
 * Builds an options picker.
 */
public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private OnOptionsSelectChangeListener changeListener;
    /**
     * Three rows unless setItemVisibleCount changes it. With the picker's 44 dp rows, that gives a
     * 132 dp list.
     */
    private int itemVisibleCount = 3;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /**
     * Optional. If it stays null, the picker skips its change reports.
     */
    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int itemVisibleCount) {
        this.itemVisibleCount = itemVisibleCount;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, selectListener, changeListener, itemVisibleCount);
    }
}
