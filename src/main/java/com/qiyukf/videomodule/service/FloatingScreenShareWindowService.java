/*
 * Shows a draggable floating overlay window while screen sharing runs, and reopens the
 * screen-share screen when it is tapped. onCreate builds and attaches the window at a remembered
 * position, and onStartCommand wires the click handler and registers this service with VideoUIKit.
 * Any callback that reaches onReceive stops the service. onDestroy then unregisters, saves the
 * window's x/y through SwitchConfig and removes the view, so the next instance reopens where this
 * one was left.
 */
package com.qiyukf.videomodule.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.ScreenUtil;
import com.qiyukf.videomodule.util.callback.CmdCallback;
import com.qiyukf.videomodule.util.SwitchConfig;
import com.qiyukf.videomodule.activity.ScreenShareActivity;
import com.qiyukf.videomodule.manage.VideoUIKit;

public class FloatingScreenShareWindowService extends Service implements CmdCallback {

    private final String TAG = "FloatingScreenShareWindowService";

    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LayoutInflater inflater;

    private View mFloatingLayout;

    /**
     * Raw screen coordinates recorded only on ACTION_DOWN and ACTION_UP, because the MOVE branch
     * returns early, so during a drag the slop test always measures from the touch-down point.
     */
    private float lastX;
    private float lastY;
    /**
     * Set once a drag passes the touch slop and read on ACTION_UP to swallow the click; reset on
     * every ACTION_DOWN.
     */
    private boolean isMove = false;
    /**
     * Filled with the display size in initWindow; its widthPixels converts a finger position into
     * an offset from the right edge.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    public FloatingScreenShareWindowService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The window is built here rather than in onStartCommand, so mFloatingLayout already
        // exists when initFloating attaches its click listener.
        initWindow();
    }

    @Override
    public void onReceive(int cmd, String msg) {
        // The cmd is ignored: every registered callback, whatever its code, ends the service, and
        // onDestroy then tears the window down.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initFloating();
        // All three registrations pass this service as the callback, and onDestroy removes each
        // with the same arguments.
        VideoUIKit.getInstance().addVideoCallback(6, this, false);
        VideoUIKit.getInstance().addCmdCallback(11091, this);
        VideoUIKit.getInstance().addVideoCallback(-2, this, false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoUIKit.getInstance().removeVideoCallback(6, this, false);
        VideoUIKit.getInstance().removeCmdCallback(11091, this);
        VideoUIKit.getInstance().removeVideoCallback(-2, this, false);

        if (mFloatingLayout != null) {
            // Position is saved before removeView, which is why the overlay reappears at the same
            // spot the next time the service starts.
            SwitchConfig.saveInt("YSF_SCREEN_SHARE_FLOAT_X", wmParams.x);
            SwitchConfig.saveInt("YSF_SCREEN_SHARE_FLOAT_Y", wmParams.y);
            mWindowManager.removeView(mFloatingLayout);
            mFloatingLayout = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        wmParams = createLayoutParams();
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Falls back to 10dp from the right and 70dp from the top when nothing was saved yet; with
        // the TOP|RIGHT gravity, x counts leftwards from the screen's right edge.
        wmParams.x = SwitchConfig.getInt("YSF_SCREEN_SHARE_FLOAT_X", ScreenUtil.dpToPx(this, 10));
        wmParams.y = SwitchConfig.getInt("YSF_SCREEN_SHARE_FLOAT_Y", ScreenUtil.dpToPx(this, 70));
        wmParams.format = PixelFormat.RGBA_8888;
        inflater = LayoutInflater.from(getApplicationContext());
        mFloatingLayout = inflater.inflate(R.layout.ysf_float_screen_window, null);
        mWindowManager.addView(mFloatingLayout, wmParams);

        // 拖动悬浮窗,拖动后不再触发点击
        mFloatingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Returning true after a drag consumes the UP, so the view never performs
                        // its click; an UNdragged tap returns false and the click fires.
                        if (isMove) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only movement beyond the system touch slop counts as a drag, so small
                        // jitter during a tap still leads to a click.
                        if (Math.abs(x - lastX) > ViewConfiguration.get(FloatingScreenShareWindowService.this).getScaledTouchSlop()
                                || Math.abs(y - lastY) > ViewConfiguration.get(FloatingScreenShareWindowService.this).getScaledTouchSlop()) {
                            isMove = true;
                            // Centres the window on the finger; e.g. 1080px wide screen, 200px
                            // wide view, finger at rawX 500 gives x = 1080 - 600 = 480, so the
                            // view spans 400..600.
                            wmParams.x = (int) (dm.widthPixels - (event.getRawX() + mFloatingLayout.getWidth() / 2));
                            wmParams.y = (int) (event.getRawY() - mFloatingLayout.getHeight() / 2);
                            mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                        }
                        // MOVE is always consumed, so the view's own touch handling never sees it.
                        return true;

                }
                lastX = x;
                lastY = y;
                return false;
            }
        });
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Also assigns the wmParams field; initWindow stores the same returned object again.
        wmParams = new WindowManager.LayoutParams();

        // Overlay window type is chosen by SDK level: TYPE_APPLICATION_OVERLAY from O on,
        // TYPE_TOAST up to N, TYPE_PHONE in between.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        // Not focusable and not touch-modal, so keys and touches outside the small window still
        // reach whatever app lies underneath.
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    private void initFloating() {

        mFloatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping right after launching the activity removes the overlay via onDestroy
                // and saves its position.
                ScreenShareActivity.startScreenShare(FloatingScreenShareWindowService.this);
                stopSelf();
            }
        });
    }
}
