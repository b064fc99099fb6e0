/*
 * Application entry that delegates its lifecycle to an optional proxy class named in manifest
 * meta-data under GC_APPLICATION_PROXY_NAME. attachBaseContext installs multidex and sets up
 * GCGlobalConfig, then loads the proxy by reflection and forwards the attach. onCreate forwards
 * creation with the channel config string only after ApplicationProxyChecker passes, and
 * configuration changes are forwarded as they arrive. When no name is set or loading fails, the
 * listener stays null and nothing is forwarded.
 */
package com.bradaza.gcframework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.ApplicationProxyChecker;
import com.bradaza.gcframework.listener.IApplicationListener;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;

public class GCApplication extends Application {

    private static final String PROXY_NAME = "GC_APPLICATION_PROXY_NAME";

    private IApplicationListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GCApplication", "onCreate: ");
        ApplicationProxyChecker proxyChecker = new ApplicationProxyChecker();
        boolean proxiesChecked = proxyChecker.check();
        // Needs both a passed check and a loaded proxy; the channel config goes as a string, or
        // null when it is empty.
        if (proxiesChecked && listener != null) {
            if (JsonUtil.isNotEmpty(GCGlobalConfig.getInstance().getChannelConfig())) {
                listener.onProxyCreate(this, this.getBaseContext(), GCGlobalConfig.getInstance().getChannelConfig().toString());
            } else {
                listener.onProxyCreate(this, this.getBaseContext(), null);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Order matters: multidex is installed before Class.forName loads the proxy, and global
        // config is set up before any proxy callback runs.
        MultiDex.install(this);
        GCGlobalConfig.init(this);
        listener = initProxyApplication();
        if (listener != null) {
            listener.onProxyAttachBaseContext(this, base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    //初始化代理Application
    private IApplicationListener initProxyApplication() {

        IApplicationListener applicationListener = null;
        String proxyClassName = null;

        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                if (bundle.containsKey(PROXY_NAME)) {
                    proxyClassName = bundle.getString(PROXY_NAME);
                }
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // A missing package is logged and leaves the name null; any other exception returns
            // null at once.
            GCLogUtil.e(ConfigConstants.ERROR_TAG, exception);
        } catch (Exception exception) {
            return null;
        }

        if (proxyClassName == null) {
            return null;
        }

        try {
            Class<?> delegateClass = Class.forName(proxyClassName);
            // Creates the proxy through its no-argument constructor; the three caught reflection
            // errors are logged and leave the result null.
            applicationListener = (IApplicationListener) delegateClass.newInstance();
        } catch (ClassNotFoundException exception) {
            GCLogUtil.e(ConfigConstants.ERROR_TAG,exception);
        } catch (InstantiationException exception) {
            GCLogUtil.e(ConfigConstants.ERROR_TAG,exception);
        } catch (IllegalAccessException exception) {
            GCLogUtil.e(ConfigConstants.ERROR_TAG,exception);
        }

        return applicationListener;

    }

}
