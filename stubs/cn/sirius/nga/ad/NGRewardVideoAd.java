/*
 * Stand-in for the ad SDK's reward video (see NGAdSdk): shown once, it plays to its end, grants the
 * reward and closes.
 */
package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class NGRewardVideoAd {

    private final MediationManager mediationManager = new MediationManager();
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean rewardValid, int rewardType, Bundle extra);

        void onSkippedVideo();
    }

    public class MediationManager {
        private boolean used;

        public boolean isReady() {
            return !used;
        }

        public void destroy() {
            used = true;
        }
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener shown = listener;
        if (!mediationManager.isReady()) {
            new Handler(Looper.getMainLooper()).post(shown::onVideoError);
            return;
        }
        mediationManager.used = true;
        // Show, completion, reward and close all fire at once in one posted task and nothing is
        // displayed, unlike the SDK's ad, which plays a video first.
        new Handler(Looper.getMainLooper()).post(() -> {
            shown.onAdShow();
            shown.onVideoComplete();
            shown.onRewardArrived(true, 0, new Bundle());
            shown.onAdClose();
        });
    }
}
