package com.bradaza.gcframework.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Receives the application's lifecycle; named in the manifest meta-data GC_APPLICATION_PROXY_NAME.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Application application, Context base);

    /** channelConfig is the channel config as a JSON string, or null when there is none. */
    void onProxyCreate(Application application, Context base, String channelConfig);

    void onProxyConfigurationChanged(Configuration newConfig);
}
