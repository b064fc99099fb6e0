/*
 * Forwards every host Activity lifecycle event to each channel access registered in the global
 * config, handing each one the current Activity read from GCGlobalConfig. The channel map is
 * captured once in the constructor, and every handler walks that same reference. When the map is
 * null or empty, a handler only builds a result with its own event's error code and the no-channel
 * message. onNewIntent and onActivityResult also pass the event to a share component found by
 * reflection, after the channels. onRequestPermissionsResult first notifies the framework's own
 * permission callback.
 */
package com.bradaza.gcframework.controller;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;
import com.bradaza.gcframework.utils.ResultBuilder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 生命周期。
 *
 */
public class GCActivityLifeCycleController extends GCBaseController {
    /**
     * Channel accesses keyed by string; this empty map is replaced in the constructor by whatever
     * the global config returns, which may be null, so every handler checks for null before
     * iterating.
     */
    Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<>();
    String channelName = null;

    public GCActivityLifeCycleController() {
        // Only the reference is taken here, so the handlers see this map as the global config
        // holds it, and iterate in this map's own order.
        gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
    }

    /**
     * 游戏进入Activity的onCreate
     */
    public void onCreate() {
        // Null and empty both take the error branch. Otherwise each channel is called in turn, and
        // since nothing is caught here an exception from one channel skips the channels after it.
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                // The Activity is fetched from the global config on each call rather than kept in
                // a field, so every channel gets whatever Activity is current at that moment.
                gcChannelBaseAccess.onCreate(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            // The built result string is not returned or passed to any callback, so the caller of
            // onCreate gets no failure signal from this branch.
            ResultBuilder.build(ResultCode.ON_CREATE_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onStart
     */
    public void onStart() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onStart(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            // Same pattern as onCreate; only the error code differs (ON_START_ERROR).
            ResultBuilder.build(ResultCode.ON_START_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }

    }

    /**
     * 游戏进入Activity的onPause
     */
    public void onPause() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onPause(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            // As in the other handlers, the result is built with the pause-specific code and then
            // dropped.
            ResultBuilder.build(ResultCode.ON_PAUSE_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onResume
     */
    public void onResume() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onResume(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            ResultBuilder.build(ResultCode.ON_RESUME_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onRestart
     */
    public void onRestart() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onRestart(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            ResultBuilder.build(ResultCode.ON_RESTART_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onStop
     */
    public void onStop() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onStop(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            ResultBuilder.build(ResultCode.ON_STOP_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onDestroy
     */
    public void onDestroy() {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onDestroy(GCGlobalConfig.getInstance().getActivityContext());
            }
        } else {
            // With no channels, nothing is released here; only the error result is built.
            ResultBuilder.build(ResultCode.ON_DESTROY_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }

    /**
     * 游戏进入Activity的onNewIntent
     */
    public void onNewIntent(Intent intent) {
        // Channels get the intent before the share component, so their handling always comes
        // first.
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onNewIntent(GCGlobalConfig.getInstance().getActivityContext(), intent);
            }
        } else {
            ResultBuilder.build(ResultCode.ON_NEW_INTENT_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
        // Reflection keeps this class free of a compile-time link to the share class. If that
        // class, its getInstance, or a matching onNewIntent is absent, the exception is caught and
        // ignored and the method simply returns.
        try {
            // getMethod matches the declared parameter types exactly, so the share method must be
            // declared with Activity and Intent for this lookup to succeed.
            Class[] listenerClass = {Activity.class, Intent.class};
            Object[] param = {GCGlobalConfig.getInstance().getActivityContext(), intent};
            Class<?> shareClass = Class.forName("com.bradaza.share.GCSDKShare");
            Method shareMethod = shareClass.getMethod("getInstance");
            // Passing null as the target works only for a static getInstance; otherwise invoke
            // throws and the empty catch swallows it.
            Object shareObject = shareMethod.invoke(null);
            // The method is looked up on the runtime class of the returned instance, not on the
            // class loaded by name.
            Method newIntentMethod = shareObject.getClass().getMethod("onNewIntent", listenerClass);
            newIntentMethod.invoke(shareObject, param);
        } catch (Exception e) {
        }
    }

    /**
     * 游戏进入Activity的onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onActivityResult(GCGlobalConfig.getInstance().getActivityContext(), requestCode, resultCode, data);
            }
        } else {
            ResultBuilder.build(ResultCode.ON_ACTIVITY_RESULT_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
        try {
            // int.class is used rather than Integer.class because getMethod matches primitive
            // parameters; invoke unboxes the autoboxed requestCode and resultCode from param.
            Class[] listenerClass = {Activity.class, int.class, int.class, Intent.class};
            Object[] param = {GCGlobalConfig.getInstance().getActivityContext(), requestCode, resultCode, data};
            Class<?> shareClass = Class.forName("com.bradaza.share.GCSDKShare");
            Method shareMethod = shareClass.getMethod("getInstance");
            Object shareObject = shareMethod.invoke(null);
            Method activityResultMethod = shareObject.getClass().getMethod("onActivityResult", listenerClass);
            activityResultMethod.invoke(shareObject, param);
        } catch (Exception e) {
        }
    }

    /**
     * 游戏进入Activity的onRequestPermissionsResult
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        GCLogUtil.debug("onRequestPermissionsResult requestCode:" + requestCode);
        // Only the framework's own request code reaches permissionCallback, which must already be
        // set when that code arrives or this line throws. Any other request code skips straight to
        // the channels.
        if (GCPermissionUtil.PERMISSION_REQUEST_CODE == requestCode) {
            GCPermissionUtil.permissionCallback.onPermissionResult(GCGlobalConfig.getInstance().getActivityContext());
        }

        // Channels receive every request code, including the framework's own, after the framework
        // callback has run.
        if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
            for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
                gcChannelBaseAccess.onRequestPermissionsResult(GCGlobalConfig.getInstance().getActivityContext(), requestCode, permissions, grantResults);
            }
        } else {
            ResultBuilder.build(ResultCode.ON_REQUEST_PERMISSIONS_RESULT_ERROR, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL_ACCESS));
        }
    }
}
