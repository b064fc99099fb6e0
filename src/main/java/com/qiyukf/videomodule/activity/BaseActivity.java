package com.qiyukf.videomodule.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

/**
 * Base of the video screens, which keep the screen on during a call.
 */
public class BaseActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
