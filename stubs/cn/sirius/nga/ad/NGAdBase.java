/*
 * Stand-in for the ad SDK's listener types (see NGAdSdk).
 */
package cn.sirius.nga.ad;

public class NGAdBase {

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }
}
