/*
 * Stand-in for the channel's ad SDK, not the real SDK and not rebuilt: it lets the channel's reward
 * video run on this machine. init needs an app id, start needs init, and a reward video loads for
 * any placement id; the video shows, rewards and closes through the listeners, on the main thread.
 */
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;

public final class NGAdSdk {

    private static boolean initialised;
    private static boolean started;

    private NGAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean isSdkReady() {
        return started;
    }

    public static void init(Context context, NGAdConfig config, Callback callback) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            callback.fail(40001, "appId is empty");
            return;
        }
        initialised = true;
        callback.success();
    }

    public static void start(Callback callback) {
        if (!initialised) {
            callback.fail(40002, "not initialised");
            return;
        }
        started = true;
        callback.success();
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static final class AdManager {
        public AdNative createAdNative(Activity activity) {
            return new AdNative();
        }
    }

    public static final class AdNative {
        public void loadRewardVideoAd(AdPlacement placement, final NGAdBase.RewardVideoAdListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            if (!started || placement.getCodeId() == null || placement.getCodeId().isEmpty()) {
                main.post(() -> listener.onError(40003, "no ad for placement " + placement.getCodeId()));
                return;
            }
            final NGRewardVideoAd ad = new NGRewardVideoAd();
            main.post(() -> {
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            });
        }
    }
}
