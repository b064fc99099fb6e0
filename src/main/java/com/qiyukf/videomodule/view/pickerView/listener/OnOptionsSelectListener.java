package com.qiyukf.videomodule.view.pickerView.listener;

import android.view.View;

/** The picker's confirmed choice: the index in each of its columns. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
