/*
 * Wraps a rewarded-video ad SDK behind one process-wide instance. initSdk initializes and then
 * starts NGAdSdk, loadAd requests an ad for the placement in GCContent, and showAd either shows a
 * ready ad or loads one with a show queued. The loading and pendingShow flags are shared between
 * callers and SDK listeners, so a finished load shows the ad only when some caller asked for it.
 * Each show installs a listener that forwards events to the GCADChannelCallback last passed to
 * showAd, and closing an ad destroys it and preloads another without showing it. loadAd fails at
 * once until NGAdSdk reports ready, so initSdk must succeed first.
 */
package com.bradaza.ali;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;
import cn.sirius.nga.config.NGCustomController;

import com.bradaza.gcframework.callback.GCADChannelCallback;

public class UcRewardVideoAd {

    private static final String TAG = "RewardVideoActivity";

    /**
     * Created lazily by getInstance and holds all ad state for the process.
     */
    private static UcRewardVideoAd instance;

    /**
     * Receives load, show and reward events; only showAd sets it, so loads made before the first
     * showAd report nothing.
     */
    private GCADChannelCallback mgcadChannelCallback;

    /**
     * Last activity given to loadAd or showAd; onAdClose starts the next load with it.
     */
    private Activity mActivity;

    /**
     * The currently loaded ad, or null when none has loaded, a load failed or destroyAd ran.
     */
    private NGRewardVideoAd mNGRewardVideoAd;
    /**
     * Only the start callback sets this true, not the init callback; with isSdkReady it makes
     * later initSdk calls return early.
     */
    private boolean adSdkStarted;
    private boolean rewarded;
    /**
     * True while a requested show waits for the running load; cleared when a show begins or
     * destroyAd runs.
     */
    private boolean pendingShow;
    /**
     * True from the request until the SDK answers with an ad or an error; destroyAd also clears
     * it.
     */
    private boolean loading;

    /**
     * synchronized so concurrent first calls still share a single instance.
     */
    public static synchronized UcRewardVideoAd getInstance()
    {
        if (instance == null) {
            instance = new UcRewardVideoAd();
        }

        return instance;
    }
    
    public void initSdk(final Activity activity, String gameId)
    {
        if (activity == null) {
            return;
        }

        if (NGAdSdk.isSdkReady() || adSdkStarted) {
            Log.d(TAG, "NGAdSdk already ready/started");
            return;
        }

        if (gameId == null || gameId.length() == 0) {
            Log.e(TAG, "initSdk skip: empty appId");
            return;
        }

        String appName = "AliGame";
        try {
            // Uses the app's label as the name, keeping the default when the label is empty or the
            // lookup throws.
            CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            if (label != null && label.length() > 0) {
                appName = label.toString();
            }
        } catch (Exception e) {
            // keep default app name
        }

        // Init and start are two steps: start is called only from init's success callback, and
        // later code checks readiness through isSdkReady.
        NGAdSdk.init(activity, new NGAdConfig.Builder()
                .setAppId(gameId)
                .setAppName(appName)
                .setDebug(true)
                .setCustomController(new NGCustomController() {
                })
                .build(), new NGAdSdk.Callback() {
            @Override
            public void success()
            {
                Log.d(TAG, "NGAdSdk init success");
                NGAdSdk.start(new NGAdSdk.Callback() {
                    @Override
                    public void success()
                    {
                        adSdkStarted = true;
                        Log.d(TAG, "NGAdSdk start success ready=" + NGAdSdk.isSdkReady());
                    }

                    @Override
                    public void fail(int code, String msg)
                    {
                        adSdkStarted = false;
                        Log.e(TAG, "NGAdSdk start fail code=" + code + " msg=" + msg);
                    }
                });
            }

            @Override
            public void fail(int code, String msg)
            {
                adSdkStarted = false;
                Log.e(TAG, "NGAdSdk init fail code=" + code + " msg=" + msg);
            }
        });
    }

    public void loadAd(final Activity activity, boolean showAfterLoad) {
        if (activity == null) {
            return;
        }
        // Stored before the loading check, so even a skipped call updates the activity used for
        // the reload after close.
        mActivity = activity;

        // A call made while a request is pending returns, but a show it asks for is kept, so the
        // pending request shows the ad when it arrives.
        if (loading) {
            pendingShow = pendingShow || showAfterLoad;
            Log.d(TAG, "loadAd skip: loading");
            return;
        }

        // Each early failure is reported twice, as a load failure and as an error, like the SDK
        // error path below.
        if (!NGAdSdk.isSdkReady()) {
            Log.e(TAG, "loadAd fail: sdk not ready");
            if (mgcadChannelCallback != null) {
                mgcadChannelCallback.onAdLoadFail(-1, "广告SDK未初始化完成");
                mgcadChannelCallback.onAdError(-1, "广告SDK未初始化完成");
            }
            return;
        }

        if (GCContent.gcAdRewardID == null || GCContent.gcAdRewardID.length() == 0) {
            if (mgcadChannelCallback != null) {
                mgcadChannelCallback.onAdLoadFail(-1, "激励视频广告位为空");
                mgcadChannelCallback.onAdError(-1, "激励视频广告位为空");
            }
            return;
        }

        // destroyAd resets pendingShow, so the flag is set again from this call's argument only
        // after the old ad is dropped.
        destroyAd();
        pendingShow = showAfterLoad;
        loading = true;
        if (mgcadChannelCallback != null) {
            mgcadChannelCallback.onVideoAdLoadBegin();
        }

        // 2 for landscape, 1 for portrait
        int orientation = GCContent.isLandscape ? 2 : 1;
        AdPlacement placementConfig = new AdPlacement.Builder()
                .setCodeId(GCContent.gcAdRewardID)
                .setOrientation(orientation)
                .build();

        // The listener captures this call's activity, so a queued show uses it even if a later
        // call passed another one.
        NGAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(placementConfig, new NGAdBase.RewardVideoAdListener() {
            @Override
            public void onError(int errNo, String errMsg) {
                // Clearing loading lets the next call request again; a queued show is not
                // performed on error.
                loading = false;
                mNGRewardVideoAd = null;
                printStatusMsg(String.format("onErrorAd code=%s, message=%s", errNo, errMsg));
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdLoadFail(errNo, errMsg);
                    mgcadChannelCallback.onAdError(errNo, String.format("onErrorAd code=%s, message=%s", errNo, errMsg));
                }
            }

            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd rewardVideoAd) {
                // Either this or the cached callback may show the ad; showLoadedAd clears
                // pendingShow, so whichever fires second does not show it again.
                loading = false;
                mNGRewardVideoAd = rewardVideoAd;
                printStatusMsg("onReadyAd");
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdLoadSuccess();
                }
                if (pendingShow) {
                    showLoadedAd(activity);
                }
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd rewardVideoAd) {
                // Unlike onRewardVideoAdLoad, this path does not report onAdLoadSuccess.
                loading = false;
                mNGRewardVideoAd = rewardVideoAd;
                printStatusMsg("onRewardVideoCached");
                if (pendingShow) {
                    showLoadedAd(activity);
                }
            }
        });

        Log.d(TAG, "loadAd: " + GCContent.gcAdRewardID);
    }

    public void showAd(final Activity activity, GCADChannelCallback gcadChannelCallback)
    {

        // Replaced on every call, so events from an ad already on screen go to the newest
        // callback.
        mgcadChannelCallback = gcadChannelCallback;
        mActivity = activity;
        Log.d(TAG, "showAd: ");
        // Example: with nothing loaded, loadAd(activity, true) runs; when the ad arrives
        // pendingShow is true and it is shown. If a load is already running, loadAd only sets
        // pendingShow.
        if (isAdReady()) {
            showLoadedAd(activity);
        } else {
            loadAd(activity, true);
        }

    }

    /**
     * Handles a missing ad or manager; an exception from destroy is logged and the state is reset
     * anyway.
     */
    public void destroyAd() {
        if (mNGRewardVideoAd != null && mNGRewardVideoAd.getMediationManager() != null) {
            try {
                mNGRewardVideoAd.getMediationManager().destroy();
            } catch (Exception e) {
                Log.e(TAG, "destroyAd", e);
            }
        }
        mNGRewardVideoAd = null;
        loading = false;
        pendingShow = false;
    }

    /**
     * True only when the ad and its mediation manager both exist and the manager reports ready.
     */
    private boolean isAdReady() {
        return mNGRewardVideoAd != null
                && mNGRewardVideoAd.getMediationManager() != null
                && mNGRewardVideoAd.getMediationManager().isReady();
    }

    private void showLoadedAd(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mNGRewardVideoAd == null) {
            printStatusMsg("showAd skip: empty controller");
            return;
        }
        // Unlike isAdReady, this check lets through an ad with no mediation manager and shows it.
        if (mNGRewardVideoAd.getMediationManager() != null && !mNGRewardVideoAd.getMediationManager().isReady()) {
            printStatusMsg("showAd skip: not ready");
            return;
        }

        // Cleared before showing so later load callbacks for this ad do not show it again.
        pendingShow = false;
        rewarded = false;
        // A new listener per show; it reads the callback field each time an event fires.
        mNGRewardVideoAd.setRewardAdInteractionListener(new NGRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                printStatusMsg("onShowAd");
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdShown();
                    mgcadChannelCallback.onAdVideoBeginPlay();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                printStatusMsg("onClickAd");
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                printStatusMsg("onCloseAd");
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdCompleted();
                }
                // Drops the closed ad and preloads the next one, with no show queued.
                destroyAd();
                if (mActivity != null) {
                    loadAd(mActivity, false);
                }
            }

            @Override
            public void onVideoComplete() {
                printStatusMsg("onCompletedAd");
            }

            @Override
            public void onVideoError() {
                printStatusMsg("onVideoError");
                if (mgcadChannelCallback != null) {
                    mgcadChannelCallback.onAdError(-1, "onVideoError");
                }
            }

            @Override
            public void onRewardArrived(boolean rewardValid, int rewardType, Bundle rewardBundle) {
                printStatusMsg("onRewardArrived valid=" + rewardValid + " type=" + rewardType);
                // The reward is reported from here alone, and only when it is valid.
                if (rewardValid) {
                    rewarded = true;
                    if (mgcadChannelCallback != null) {
                        mgcadChannelCallback.onRewarded();
                    }
                }
            }

            @Override
            public void onSkippedVideo() {
                printStatusMsg("onSkippedVideo");
            }
        });
        mNGRewardVideoAd.showRewardVideoAd(activity);
        Log.d(TAG, "showAd:has—mController ");
    }

    private void printStatusMsg(String status) {
        if (status != null) {
            Log.d(TAG, status);
        }
    }
}
