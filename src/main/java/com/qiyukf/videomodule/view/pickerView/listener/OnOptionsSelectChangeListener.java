package com.qiyukf.videomodule.view.pickerView.listener;

/** The picker's choice while it changes. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
