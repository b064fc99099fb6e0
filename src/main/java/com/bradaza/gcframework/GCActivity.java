/*
 * Two transparent, non-touchable activities: a splash screen that joins the end of the splash with
 * the end of channel init, and a screen that runs permission requests. Splash completion and init
 * completion can come in either order. Static fields record each side: finishInit reports at once
 * when the splash has already finished, otherwise it stores the result for the splash callback.
 * When the SDK config marks login as disabled, a non-cancelable dialog with the configured message
 * appears instead of a report, or a toast if the dialog throws. The permission screen reads its
 * list and callbacks from GCPermissionUtil.instance and closes after the system result or a touch.
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GcSplashHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;

public class GCActivity {

    /**
     * Its static state assumes one splash at a time; currentActivity points to the latest created
     * instance.
     */
    public static class GCSplashActivity extends Activity {

        // 渠道初始化结果
        private static boolean initSuccess;

        // 渠道初始化信息
        private static String initData;

        /**
         * Set only by finishInit; while it is null the splash callback reports nothing.
         */
        private static GCInterfaceCallback initCallback;

        /**
         * Latest created splash; finishInit uses it to build the dialog or to close the splash.
         */
        public static GCSplashActivity currentActivity;

        /**
         * Set when the splash helper reports completion and never reset here, so every later
         * finishInit reports at once.
         */
        private static boolean splashFinished = false;

        public static boolean splashShown = false;

        public static void start(Context context) {
            Intent intent = new Intent(context, GCSplashActivity.class);
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            GCLogUtil.debug("GCSplashActivity start");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Flags are added before super.onCreate: the window takes no touches, so input passes
            // to what lies below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onCreate(savedInstanceState);

            GCLogUtil.debug("GCSplashActivity onCreate");
            currentActivity = this;
            splashShown = true;
            GcSplashHelper.getInstance().showSplash(this, new GcSplashHelper.GcSplashCompleteCallback() {
                @Override
                public void onFinished() {
                    GCLogUtil.debug("splash onfinish" + GCGlobalConfig.getInstance().getIsInitStatus());
                    splashFinished = true;
                    // Reports only when the global init status is already true; otherwise a later
                    // finishInit reports, since splashFinished is now set.
                    if (GCGlobalConfig.getInstance().getIsInitStatus()) {
                        // Login disabled: show a blocking dialog and neither close the splash nor
                        // report.
                        if (ConfigConstants.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
                            try {
                                AlertDialog alert = new AlertDialog.Builder(currentActivity).setTitle(
                                        ConfigManager.getInstance().getValue(ConfigKey.LOGIN_DISABLED_TITLE)).setMessage(
                                        GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg()).setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, null).create();
                                alert.show();
                                if (alert != null && alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                                    // An empty listener replaces the button's default dismiss, so
                                    // the dialog stays open after a tap.
                                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }
                                    );
                                }
                            }
                            catch (Exception e)
                            {
                                // Fallback when building or showing the dialog throws.
                                Toast.makeText(currentActivity, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Closes first; with no stored callback, or null init data, nothing is
                            // reported.
                            finish();
                            if (initCallback != null) {
                                if (null == getInitData()) {
                                    return;
                                }
                                GCGlobalConfig.getInstance().setIsInitStatus(true);
                                if (initSuccess) {
                                    initCallback.onSuccess(getInitData());
                                } else {
                                    initCallback.onFailed(getInitData());
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected void onDestroy() {
            GcSplashHelper.getInstance().destroy();
            super.onDestroy();
        }

        //完成闪屏
        public static void finishInit(boolean isSuccess, String message, GCInterfaceCallback interfaceCallback) {
            // The result is stored before the check, so the splash callback can report it later if
            // the splash is still running.
            GCLogUtil.debug("init onfinish" + splashFinished);
            initSuccess = isSuccess;
            initData = message;
            initCallback = interfaceCallback;
            // Splash already done: report now. Unlike the splash path, this branch reports even
            // when message is null.
            if (splashFinished) {
                if (ConfigConstants.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
                    // 登录禁用
                    try {
                        AlertDialog alert = new AlertDialog.Builder(currentActivity).setTitle(
                                ConfigManager.getInstance().getValue(ConfigKey.LOGIN_DISABLED_TITLE)).setMessage(
                                GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg()).setCancelable(false)
                                .setPositiveButton(android.R.string.ok, null).create();
                        alert.show();
                        // Same empty listener as above keeps the dialog open.
                        if (alert != null && alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }
                            );
                        }

                    }
                    catch (Exception e)
                    {
                        Toast.makeText(currentActivity, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // In a try so an error closing the splash does not stop the report below.
                        currentActivity.finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    GCGlobalConfig.getInstance().setIsInitStatus(true);
                    if (initSuccess) {
                        initCallback.onSuccess(initData);
                    } else {
                        initCallback.onFailed(initData);
                    }
                }
            }
        }

        //闪屏关闭（没有展示闪屏）
        public static void finishWithoutShowing(Activity activity, boolean isSuccess,  String message,  GCInterfaceCallback interfaceCallback) {
            // Used when no splash was shown: reports through the given activity and callback and
            // leaves the stored static state untouched.
            GCLogUtil.debug("onFinishNoShowing");
            if (ConfigConstants.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin()))
            {
                //登录禁用
                try {
                    AlertDialog alert = new AlertDialog.Builder(activity).setTitle(
                            ConfigManager.getInstance().getValue(ConfigKey.LOGIN_DISABLED_TITLE)).setMessage(
                            GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg()).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null).create();
                    alert.show();
                    // Same empty listener as above keeps the dialog open.
                    if (alert != null && alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }
                        );
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(activity, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                GCGlobalConfig.getInstance().setIsInitStatus(true);
                if (isSuccess) {
                    interfaceCallback.onSuccess(message);
                } else {
                    interfaceCallback.onFailed(message);
                }
            }
        }


        /**
         * Returns the message stored by finishInit, or null before it runs.
         */
        static String getInitData(){
            return  initData;
        }

    }

    /**
     * Shares all its state with GCPermissionUtil.instance, which has to be set before start;
     * otherwise onCreate logs and closes.
     */
    public static class PermissionActivity extends Activity {
        public static void start(Context context) {
            GCLogUtil.debug("gcpermission permissionactivity start");
            Intent i = new Intent(context, PermissionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            GCLogUtil.debug("gcpermission permissionactivity oncreate");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onCreate(savedInstanceState);
            if (GCPermissionUtil.instance == null) {
                Log.e("GCPermissionUtil", "request permissions failed");
                finish();
                return;
            }
            GCLogUtil.debug( "aaaaaaaaaaaaa");
            if (GCPermissionUtil.instance.activityCallback != null) {
                // Hands this activity to the util before any request is made.
                GCPermissionUtil.instance.activityCallback.onActivityCreate(this);
            }
            // When showRationale returns true the screen closes without requesting.
            if (GCPermissionUtil.instance.showRationale(this)) {
                finish();
                return;
            }
            GCLogUtil.debug( "bbbbbbbbbbbbbbbbbb");
            // An empty list closes the screen at once; a null list neither requests nor closes
            // here.
            if (null != GCPermissionUtil.instance.permissionsToRequest) {
                int size = GCPermissionUtil.instance.permissionsToRequest.size();
                if (size <= 0) {
                    finish();
                    return;
                } else {
                    GCLogUtil.debug("gcpermission requestPermission dialog");
                    // The request code is not checked when the result comes back; only this
                    // activity is passed on.
                    requestPermissions(GCPermissionUtil.instance.permissionsToRequest.toArray(new String[size]), 1);
                }
            }

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Hands the result back to the util, then closes the screen.
            GCPermissionUtil.instance.onRequestPermissionsResult(this);
            finish();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any touch that reaches this window closes it and is consumed.
            finish();
            return true;
        }
    }


}
