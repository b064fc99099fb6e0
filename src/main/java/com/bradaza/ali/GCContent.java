/*
 * Holds static values shared across the channel: init writes the orientation and app id, and
 * showing a reward ad replaces its id.
 */
package com.bradaza.ali;

public class GCContent {
    public static boolean isLandscape = false;//是否横屏
    public static String gcAdSplashID = "23213";//开屏广告ID
    public static String gcAdRewardID = "1632627549572";//激励广告ID
    public static String gcAdInterstitialID = "23212";//插页广告ID
    public static String gcAdBannerID = "23211";//Banner广告ID
    public static String gcAppId = "";
}
