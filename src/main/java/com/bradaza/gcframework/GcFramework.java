/*
 * The singleton entry point the game calls. init loads the channel class named in the channel
 * config, asks for the permissions the channels need, inits every channel, then runs the SDK
 * server's init, with or without a splash. Channel jobs go through forEachChannel to each channel
 * in GCGlobalConfig's map. The private callback classes wrap each channel's JSON result in the
 * framework's code and text before the game's callback sees it. The current activity lives in
 * GCGlobalConfig: init and onCreate set it, and every channel job reads it through activity().
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCADChannelCallback;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.controller.GCActivityLifeCycleController;
import com.bradaza.gcframework.controller.GCBasePackageInitController;
import com.bradaza.gcframework.controller.GCCheckSensitiveWordController;
import com.bradaza.gcframework.controller.GCCheckSingleOrderController;
import com.bradaza.gcframework.controller.GCControllers;
import com.bradaza.gcframework.controller.GCDataReportController;
import com.bradaza.gcframework.controller.GCLoginController;
import com.bradaza.gcframework.controller.GCRedeemCodeController;
import com.bradaza.gcframework.controller.GCShareController;
import com.bradaza.gcframework.controller.GCShowQuestionnaireController;
import com.bradaza.gcframework.controller.GCUserCenterController;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The facade the game's scripts call, one method per job. Framework jobs go to their controllers;
 * channel jobs go to every channel of GCGlobalConfig's channel map, and each channel's result is
 * turned into a result for the game's callback.
 */
public class GcFramework {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final GcFramework INSTANCE = new GcFramework();

    public static GcFramework getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- init

    /**
     * Initialises the SDK: the channels' necessary permissions, each channel's init, then the
     * splash (when the settings ask for one) beside the SDK server's init. initJson carries the
     * game's gameVersion.
     */
    public void init(final Activity activity, String initJson, final GCInterfaceCallback callback) {
        // Set first, so activity() and the controllers reach this activity for the rest of init.
        GCGlobalConfig.getInstance().setActivityContext(activity);
        final JsonObject initParams = parse(initJson);
        // On a later init, the channel load, permission request, channel init and splash are all
        // skipped. Only the server init runs, and it reports straight to the game's callback.
        if (GCGlobalConfig.getInstance().getIsInitStatus()) {
            new GCBasePackageInitController().init(initParams, callback);
            return;
        }
        // Must come before the permission loop, since the permissions are gathered from the
        // channel map this fills.
        loadChannel();
        List<String> permissions = new ArrayList<>();
        for (GCChannelBaseAccess channel : GCGlobalConfig.getInstance().getGCChannelBaseAccessList().values()) {
            // Lists are appended as they are, so a permission two channels ask for appears twice.
            permissions.addAll(channel.getNecessaryPermissions());
        }
        // Channel init waits for the permission result. It uses the activity captured here, not
        // the one the callback passes.
        GCPermissionUtil.requestPermissions(activity, permissions, new GCPermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(Activity permissionActivity) {
                initChannels(activity, initParams, callback);
            }
        });
    }

    /** Creates the channel class the channel config names, once, keyed by its channel type. */
    private void loadChannel() {
        Map<String, GCChannelBaseAccess> channels = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
        JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
        // Returns early when a channel is already loaded, which keeps repeated inits from creating
        // a second one. It also returns when the config or its class key is missing.
        if (!channels.isEmpty() || channelConfig == null || !channelConfig.has(ConfigConstants.KEY_CHANNEL_CLASS)) {
            return;
        }
        try {
            // The named class needs a no-argument constructor. A class that isn't a
            // GCChannelBaseAccess fails the cast, which is caught below.
            GCChannelBaseAccess channel = (GCChannelBaseAccess) Class.forName(
                    channelConfig.get(ConfigConstants.KEY_CHANNEL_CLASS).getAsString()).getDeclaredConstructor().newInstance();
            channels.put(channel.getChannelType(), channel);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A failed load leaves the map empty. initChannels then goes straight to the server
            // init, and later channel jobs report NO_CHANNEL.
            GCLogUtil.e(ConfigConstants.ERROR_TAG, e);
        }
    }

    private void initChannels(final Activity activity, final JsonObject initParams, final GCInterfaceCallback callback) {
        Map<String, GCChannelBaseAccess> channels = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
        // The counter sits in a one-element array so the anonymous callbacks can change it.
        // Example: with two channels it starts at 2, the first success leaves 1, and the second
        // reaches 0 and starts the server init.
        final int[] pending = {channels.size()};
        // With no channel at all there is nothing to wait for, so the server init starts at once.
        if (pending[0] == 0) {
            initServer(activity, initParams, callback);
            return;
        }
        // String.valueOf gives the config's JSON text, or the text "null" when there is no config.
        String channelConfig = String.valueOf(GCGlobalConfig.getInstance().getChannelConfig());
        for (GCChannelBaseAccess channel : channels.values()) {
            channel.channelInit(activity, channelConfig, new GCChannelCallback() {
                @Override
                public void onSuccess(String result) {
                    // After a failure the counter is -1. Later successes take it to -2, -3 and so
                    // on, never 0, so the server init cannot start once any channel has failed.
                    if (--pending[0] == 0) {
                        initServer(activity, initParams, callback);
                    }
                }

                @Override
                public void onFailed(String result) {
                    pending[0] = -1;
                    // The game is told of the failure, with the channel's own result kept as data,
                    // and no splash is shown.
                    GCActivity.GCSplashActivity.finishWithoutShowing(activity, false,
                            channelResult(ResultCode.FAILED, ConfigKey.CHANNEL_FAILED, result), callback);
                }

                @Override
                public void onCancel(String result) {
                    // A cancelled channel init counts as a failure.
                    onFailed(result);
                }
            });
        }
    }

    private void initServer(final Activity activity, JsonObject initParams, final GCInterfaceCallback callback) {
        // Read once and captured, so finish closes the same way the splash was or wasn't opened.
        final boolean splash = GCGlobalConfig.getInstance().isShowSplash();
        if (splash) {
            GCActivity.GCSplashActivity.start(activity);
        }
        // The server's success, failure and cancel all meet in finish. Cancel is passed on as a
        // failure.
        new GCBasePackageInitController().init(initParams, new GCInterfaceCallback() {
            @Override
            public void onSuccess(String result) {
                finish(true, result);
            }

            @Override
            public void onFailed(String result) {
                finish(false, result);
            }

            @Override
            public void onCancel(String result) {
                finish(false, result);
            }

            private void finish(boolean success, String result) {
                // With a splash, finishInit hands the result to the game; without one,
                // finishWithoutShowing does.
                if (splash) {
                    GCActivity.GCSplashActivity.finishInit(success, result, callback);
                } else {
                    GCActivity.GCSplashActivity.finishWithoutShowing(activity, success, result, callback);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the game activity's lifecycle

    public void onCreate(Activity activity) {
        // Keeps the activity current, so channel jobs after a recreation use the new activity.
        GCGlobalConfig.getInstance().setActivityContext(activity);
        // Each lifecycle call makes a fresh controller, so nothing is kept here between calls.
        new GCActivityLifeCycleController().onCreate();
    }

    public void onStart() {
        new GCActivityLifeCycleController().onStart();
    }

    public void onRestart() {
        new GCActivityLifeCycleController().onRestart();
    }

    public void onResume() {
        new GCActivityLifeCycleController().onResume();
    }

    public void onPause() {
        new GCActivityLifeCycleController().onPause();
    }

    public void onStop() {
        new GCActivityLifeCycleController().onStop();
    }

    public void onDestroy() {
        new GCActivityLifeCycleController().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        new GCActivityLifeCycleController().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new GCActivityLifeCycleController().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new GCActivityLifeCycleController().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---------------------------------------------------------------- channel jobs

    /** Signs in through the channel; the SDK server then verifies the channel's login data. */
    public void login(final GCInterfaceCallback callback) {
        // The game hears only after GCLoginController has checked the channel's login data,
        // through loginResult.
        forEachChannel(callback, channel -> channel.channelLogin(activity(), loginResult(channel, callback)));
    }

    /** Receives the user signed in again after switching accounts from the channel's float. */
    public void setAccountSwitchCallback(final GCInterfaceCallback callback) {
        // Uses the same loginResult, so a switched account is verified on the server just like a
        // normal login.
        forEachChannel(callback, channel -> channel.channelSetFloatAccountChangeCallback(loginResult(channel, callback)));
    }

    /** Told when the channel's float asks the game to log the role out. */
    public void setFloatLogoutCallback(final GCInterfaceCallback callback) {
        // signsOut is true, so the channel's success also clears the signed-in user.
        forEachChannel(callback, channel -> channel.channelSetFloatLogoutCallback(new ChannelResult(callback, true)));
    }

    public void logout(final GCInterfaceCallback callback) {
        // A logout that succeeds clears the user; exit below passes false and keeps it.
        forEachChannel(callback, channel -> channel.channelLogout(activity(), new ChannelResult(callback, true)));
    }

    public void exit(final GCInterfaceCallback callback) {
        forEachChannel(callback, channel -> channel.channelExit(activity(), new ChannelResult(callback, false)));
    }

    /**
     * payJson: orderId, notifyUrl, productId, price, productName, productDes and orderJSON (the
     * channel's order info, as an object or a string).
     */
    public void pay(String payJson, final GCInterfaceCallback callback) {
        final JsonObject order = parse(payJson);
        // Built once and shared by every channel's failure and cancel, so they are worded just
        // like the other channel jobs.
        final ChannelResult result = new ChannelResult(callback, false);
        // price is read with getAsInt, so it must be a JSON number or a numeric string. text gives
        // orderJSON as its own text when it is a string, and as serialised JSON when it is an
        // object.
        forEachChannel(callback, channel -> channel.channelPayment(activity(), text(order, "orderId"),
                text(order, "notifyUrl"), text(order, "productId"), order.get("price").getAsInt(),
                text(order, "productName"), text(order, "productDes"), text(order, "orderJSON"),
                new GCChannelPayCallback() {
                    @Override
                    public void onSuccess(String orderId, String channelResult) {
                        // Success skips ChannelResult so the order id can go into the data. The
                        // game gets the channel's JSON with orderId added beside it.
                        JsonObject data = parse(channelResult);
                        data.addProperty("orderId", orderId);
                        callback.onSuccess(ResultBuilder.build(ResultCode.SUCCESS,
                                ConfigManager.getInstance().getValue(ConfigKey.CHANNEL_SUCCESS), data));
                    }

                    @Override
                    public void onFailed(String channelResult) {
                        result.onFailed(channelResult);
                    }

                    @Override
                    public void onCancel(String channelResult) {
                        result.onCancel(channelResult);
                    }
                }));
    }

    /**
     * Role data. event is login, levelUp or createRole; data carries roleId and gameServerId,
     * which the framework keeps, and what the channel needs.
     */
    public void submitExtendData(final String event, final String data) {
        JsonObject role = parse(data);
        // Stored before the channels are called. A missing key stores null.
        GCGlobalGame.getInstance().setRoleId(text(role, "roleId"));
        GCGlobalGame.getInstance().setGameServerId(text(role, "gameServerId"));
        // There is no game callback here. Without a channel, the failure is only reported through
        // ErrorReporter.
        forEachChannel(null, channel -> channel.channelSubmitExtendData(event, data));
    }

    /** Shows an ad; the game hears success when the ad closes after its reward, cancel without one. */
    public void showAd(final String adType, final String adID, final String adParams, final GCInterfaceCallback callback) {
        // A fresh AdResult for each call, so one show's reward flag never leaks into another call.
        forEachChannel(callback, channel -> channel.showAd(activity(), adType, adID, adParams, new AdResult(callback)));
    }

    // ---------------------------------------------------------------- framework jobs

    public void share(String paramsJson, GCInterfaceCallback callback) {
        // The params arrive as a JSON string and are parsed here, as for redeemCode.
        new GCShareController().share(parse(paramsJson), callback);
    }

    /** "true" when the channel config says the channel can share. */
    public String getShareStatus() {
        return new GCShareController().getShareStatus();
    }

    public void userCenter() {
        new GCUserCenterController().userCenter();
    }

    /** paramsJson: sdkRedeemCode. */
    public void redeemCode(String paramsJson, GCInterfaceCallback callback) {
        new GCRedeemCodeController().redeemCode(parse(paramsJson), callback);
    }

    public void getServerList(GCInterfaceCallback callback) {
        GCControllers.serverList().getServerList(callback);
    }

    /** Fetches the server list from the primary server into the cache that getServerList answers from. */
    public void getServerListData() {
        GCControllers.serverList().getServerListData();
    }

    public void showQuestionnaire() {
        new GCShowQuestionnaireController().showQuestionnaire();
    }

    public void checkSensitiveWord(String word, GCInterfaceCallback callback) {
        new GCCheckSensitiveWordController().checkSensitiveWord(word, callback);
    }

    public void checkSingleOrder(GCInterfaceCallback callback) {
        new GCCheckSingleOrderController().checkSingleOrder(callback);
    }

    /** Records a data event on the SDK server. */
    public void sdkDataEvent(String eventId, String eventType, String eventValue, int count, int duration) {
        new GCDataReportController().dataEvent(eventId, eventType, eventValue, count, duration);
    }

    // ---------------------------------------------------------------- helpers

    private interface ChannelJob {
        /**
         * A single-method interface, so each channel job above is written as a lambda.
         */
        void run(GCChannelBaseAccess channel);
    }

    /** Runs the job on every channel; without one the failure is reported and told to the game. */
    private static void forEachChannel(GCInterfaceCallback callback, ChannelJob job) {
        Map<String, GCChannelBaseAccess> channels = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
        // Builds a NO_CHANNEL result from the configured text, reports it, and hands it to the
        // game only when a callback was given.
        if (channels.isEmpty()) {
            String result = ResultBuilder.build(ResultCode.NO_CHANNEL, ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL));
            ErrorReporter.report(ResultCode.NO_CHANNEL, result);
            if (callback != null) {
                callback.onFailed(result);
            }
            return;
        }
        // Every channel runs the job with the same game callback. With more than one channel, the
        // game hears one result per channel.
        for (GCChannelBaseAccess channel : channels.values()) {
            job.run(channel);
        }
    }

    /**
     * Ties the channel to its result, so the channel's type goes to the server with its login
     * data.
     */
    private static GCChannelLoginCallback loginResult(final GCChannelBaseAccess channel, final GCInterfaceCallback callback) {
        return new GCChannelLoginCallback() {
            @Override
            public void onSuccess(String uid, String userName, String data) {
                // uid and userName are not passed on; only the channel's login data and type reach
                // the verification.
                new GCLoginController().verify(channel.getChannelType(), data, callback);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(channelResult(ResultCode.FAILED, ConfigKey.CHANNEL_FAILED, result));
            }
        };
    }

    /** The game's result for a channel's result: the framework's code and text, the channel's JSON as data. */
    private static String channelResult(int code, ConfigKey key, String channelResult) {
        // The code and text come from the framework and the channel's string is parsed as the
        // data. For example, FAILED, the configured CHANNEL_FAILED text, and the channel's
        // {"code":1,"msg":"..."} as the data.
        return ResultBuilder.build(code, ConfigManager.getInstance().getValue(key), parse(channelResult));
    }

    private static Activity activity() {
        return GCGlobalConfig.getInstance().getActivityContext();
    }

    /**
     * Every JSON string from the game or a channel goes through this one Gson instance.
     */
    private static JsonObject parse(String json) {
        return GsonHelper.getInstance().fromJson(json, JsonObject.class);
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key and an explicit JSON null both give null.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A primitive gives its plain text (the number 6 gives "6"). An object or array gives its
        // JSON text ({"a":1} gives "{\"a\":1}").
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** A channel result for the game; a result that signs out also forgets the user. */
    private static class ChannelResult implements GCChannelCallback, GCChannelLogoutCalback {
        private final GCInterfaceCallback callback;
        /**
         * True for logout and float logout, false for exit and payment failures.
         */
        private final boolean signsOut;

        ChannelResult(GCInterfaceCallback callback, boolean signsOut) {
            this.callback = callback;
            this.signsOut = signsOut;
        }

        @Override
        public void onSuccess(String result) {
            if (signsOut) {
                // The user is cleared before the game's callback runs, so the game already sees no
                // user when it hears the success.
                GCGlobalUser.getInstance().setUser(null, null);
            }
            callback.onSuccess(channelResult(ResultCode.SUCCESS, ConfigKey.CHANNEL_SUCCESS, result));
        }

        @Override
        public void onFailed(String result) {
            callback.onFailed(channelResult(ResultCode.FAILED, ConfigKey.CHANNEL_FAILED, result));
        }

        @Override
        public void onCancel(String result) {
            // Cancel keeps its own code and text, unlike channel init, which treats a cancel as a
            // failure.
            callback.onCancel(channelResult(ResultCode.CANCEL, ConfigKey.CHANNEL_CANCEL, result));
        }
    }

    /** Ad events for the game: one result when the ad closes, or on an error. */
    private static class AdResult implements GCADChannelCallback {
        private final GCInterfaceCallback callback;
        /**
         * Set by onRewarded and read at close. A close without a reward is reported as a cancel.
         */
        private boolean rewarded;

        AdResult(GCInterfaceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onVideoAdLoadBegin() {
            GCLogUtil.debug("ad loading");
        }

        @Override
        public void onAdLoadSuccess() {
            GCLogUtil.debug("ad loaded");
        }

        @Override
        public void onAdLoadFail(int code, String msg) {
            // Load failures are only logged. The game's result comes only from onAdCompleted or
            // onAdError.
            GCLogUtil.debug("ad load failed " + code + " " + msg);
        }

        @Override
        public void onAdShown() {
            GCLogUtil.debug("ad shown");
        }

        @Override
        public void onAdVideoBeginPlay() {
            GCLogUtil.debug("ad playing");
        }

        @Override
        public void onAdClicked() {
            GCLogUtil.debug("ad clicked");
        }

        @Override
        public void onRewarded() {
            // Nothing is told to the game yet; the result waits for the ad to close.
            rewarded = true;
        }

        @Override
        public void onAdCompleted() {
            // Example: onRewarded then onAdCompleted gives success. onAdCompleted alone gives
            // cancel.
            if (rewarded) {
                callback.onSuccess(ResultBuilder.build(ResultCode.SUCCESS, ConfigManager.getInstance().getValue(ConfigKey.CHANNEL_SUCCESS)));
            } else {
                callback.onCancel(ResultBuilder.build(ResultCode.CANCEL, ConfigManager.getInstance().getValue(ConfigKey.CHANNEL_CANCEL)));
            }
            // Cleared, so a channel that reuses this callback for another show starts with no
            // reward.
            rewarded = false;
        }

        @Override
        public void onAdError(int code, String msg) {
            // The channel's error code is dropped; only its message becomes the result text.
            callback.onFailed(ResultBuilder.build(ResultCode.FAILED, msg));
        }
    }
}
