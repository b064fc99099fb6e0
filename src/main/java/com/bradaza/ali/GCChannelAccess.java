/*
 * Bridges the game framework's channel interface to the UC game SDK and a reward video ad helper.
 * channelInit parses the channel config, registers the event receiver and then starts the SDK.
 * Each public call stores its callback in a field before calling the SDK, and the SDK answers
 * later through the receiver's subscribed methods, which read those fields. A payment's outcome is
 * decided across two SDK events through the shared hasUcOrderInfo flag. Role data is submitted
 * with the Activity saved at init.
 */
package com.bradaza.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.bradaza.ali.utils.GCChannelLogUtil;
import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCADChannelCallback;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC   游戏联运
 */
public class GCChannelAccess extends GCChannelBaseAccess {
    /**
     * Returned by getChannelType to identify this channel to the framework.
     */
    private static final String CHANNEL_TYPE = "Ali";
    private static final String TAG = "AliGCChannelAccess";
    private static final int REQUEST_PERMISSIONS_CODE = 0x0400;

    private List<String> mNeedRequestPMSList = new ArrayList<>();//需要请求的权限
    /**
     * Each callback field is set by its matching public method and read by the receiver, so it
     * must be set before the SDK fires the related event.
     */
    private GCChannelPayCallback payCallback;
    private GCChannelCallback initCallback;
    private GCChannelLogoutCalback exitCallback;
    private GCChannelLoginCallback loginCallback;
    private GCChannelLogoutCalback logoutCallback;
    /**
     * Float-window callbacks are set by the framework through the setter methods;
     * floatLoginCallback is the one requestLogin logs in with.
     */
    private GCChannelLoginCallback floatLoginCallback;
    private GCChannelLogoutCalback floatLogoutCallback;
    /**
     * The framework's order id, kept so the receiver can report it when the user leaves the
     * payment page.
     */
    private String gcOrderId;
    /**
     * Activity from channelInit, reused by channelSubmitExtendData instead of a caller-supplied
     * one.
     */
    private Activity mContext;
    /**
     * Last Activity passed to login, reused by requestLogin for re-login.
     */
    private Activity mLoginActivity;
    private String ucGameId;
    /**
     * Also copied to GCContent.isLandscape during init.
     */
    private static boolean isLandscape = false;//保存服务器的横竖屏参数，用于判断是否重置屏幕方向//默认竖屏

    /**
     * Ad fields are set by showAd and read by adShow.
     */
    private GCADChannelCallback gcadChannelCallback;
    private String adParam;
    private String adType;

    /**
     * Set true when the SDK reports a created order, and cleared when the user leaves payment with
     * it set.
     */
    private boolean hasUcOrderInfo;


    @Override
    public void channelInit(Activity context, String channelConfig, final GCChannelCallback initCallback) {
        mContext = context;
        this.initCallback = initCallback;
        try {
            // Any missing key or malformed JSON reports code 3 and returns before any SDK setup.
            JSONObject initObject = new JSONObject(channelConfig);
            ucGameId = initObject.getString("channel_ucGameID");
            // Boolean.valueOf is case-insensitive: "TRUE" gives landscape, while "1" or "yes" give
            // portrait.
            isLandscape = Boolean.valueOf(initObject.getString("channel_isLandscape"));
            GCContent.gcAppId = initObject.getString("channel_AdAppId");
            GCContent.isLandscape = isLandscape;
        } catch (JSONException e) {
            String initStr = String.format(RETURN_MSG, 3, "C: 初始化参数异常");
            initCallback.onFailed(initStr);
            return;
        }

        Intent intent = context.getIntent();
        boolean isBroughtToFront = (intent.getFlags()
                & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // A relaunch brought to front finishes the Activity and returns without initialising or
        // calling initCallback.
        if (isBroughtToFront) {
            GCChannelLogUtil.i(CHANNEL_LOG_TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            context.finish();
            return;
        }
        // Pull-up data comes from the intent's data URI, falling back to the "data" extra; it may
        // end up null.
        String pulldata = intent.getDataString();
        if (TextUtils.isEmpty(pulldata)) {
            pulldata = intent.getStringExtra("data");
        }

        //游戏参数配置
        ParamInfo gameParamInfo = new ParamInfo();
        // channel_ucGameID must be a decimal integer string, for example "123456".
        gameParamInfo.setGameId(Integer.valueOf(ucGameId));
        if (isLandscape) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);  //横屏
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT); //竖屏
        }

        //调用SDK初始化接口
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("pullup_info", pulldata);

        // Registered before initSdk so the init success or failure events reach the receiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

        try {
            // On AliLackActivityException failure is reported, but execution still goes on to
            // initialise the reward ad SDK.
            UCGameSdk.defaultSdk().initSdk(context, sdkParams);
        } catch (AliLackActivityException e) {
            initCallback.onFailed(String.format(RETURN_MSG, 1, "C: 初始化失败 | " + e.getMessage()));
        }

        //初始化UC激励广告SDK
        UcRewardVideoAd.getInstance().initSdk(context, GCContent.gcAppId);
    }

    /**
     * Above Android P (API 28) READ_PHONE_STATE is left out: API 29 gets two permissions, API 28
     * gets three. Arrays.asList gives a fixed-size list.
     */
    protected List<String> getNecessaryPermissions() {
        List<String> permissions;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = Arrays.asList(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION"
            );
        } else {
            permissions = Arrays.asList(
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION"
            );
        }
        return permissions;
    }

    /* 以下为SDK事件监听 */
    SDKEventReceiver receiver = new SDKEventReceiver() {
        /* 初始化成功*/
        @Subscribe(event = 1)
        private void onInitSucc() {
            // initCallback was stored in channelInit before the receiver was registered.
            initCallback.onSuccess(null);
        }

        /* 初始化失败*/
        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            String initStr = String.format(RETURN_MSG, 1, data);
            initCallback.onFailed(initStr);
        }

        /* 登陆成功回调 */
        @Subscribe(event = 4)
        private void onLoginSucc(String data) {
            // The raw SDK data is wrapped under the key "token"; the first two arguments are
            // passed as null.
            String userStr = String.format(RETURN_DATA, "token", data);
            loginCallback.onSuccess(null, null, userStr);
        }

        /* 登陆失败回调 */
        @Subscribe(event = 5)
        private void onLoginFailed(String data) {
            Log.d(TAG, "onLoginFailed: ");
            String msg = String.format(RETURN_MSG, 1, data);
            loginCallback.onFailed(msg);

        }

        /* 注销成功 */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            logoutCallback.onSuccess(null);
            Log.d(TAG, "onLogoutSucc: ");
        }

        /* 切换账号请求，登出当前游戏角色 */
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String data) {
            Log.d(TAG, "onAccountSwitchRequest: ");
            // Only tells the game to drop its role through the float logout callback; no new login
            // is started here.
            logoutGameRole();
        }

        /* 注销失败 */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.d(TAG, "onLogoutFailed: ");
            logoutCallback.onFailed(null);
        }

        /* 退出游戏 */
        @Subscribe(event = 15)
        private void onExit(String data) {
            String msg = String.format(RETURN_MSG, 0, "C: 退出成功");
            // Exit success carries code 0; the SDK's data string is not used.
            exitCallback.onSuccess(msg);
        }

        /* 取消退出游戏 */
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            exitCallback.onCancel(null);
        }

        /* 创建订单成功 */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo data) {
            // A non-null order only marks payment as placed and is logged; success is reported
            // later, when the user leaves the payment page.
            if (data != null) {
                hasUcOrderInfo = true;
                GCChannelLogUtil.d("{\"Msg\":\"下单成功\"，\"Order\":{\"orderId\":" + data.getOrderId() + ",\"amount\":" + data.getOrderAmount() +
                        ",\"payWay\":" + data.getPayWay() + "}}");
            } else {
                String msg = String.format(RETURN_MSG, 1, "C: 支付失败 | 下单失败");
                payCallback.onFailed(msg);
            }
        }

        /* 用户退出支付界面：已下单视为支付成功，否则视为取消 */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo data) {
            // The OrderInfo argument is not read. For example, an order created and then the page
            // closed gives onSuccess with gcOrderId, while closing with no order gives onCancel
            // with code 2.
            if (hasUcOrderInfo) {
                // Clearing the flag stops a later payment from inheriting this order's success.
                hasUcOrderInfo = false;
                String msg = String.format(RETURN_MSG, 0, "C: 支付成功");
                payCallback.onSuccess(gcOrderId, msg);
            } else {
                String msg = String.format(RETURN_MSG, 2, "C: 支付取消");
                payCallback.onCancel(msg);
            }

        }


    };

    private void login(Activity context, GCChannelLoginCallback loginCallback) {
        this.mLoginActivity = context;
        // Stored before the SDK call so the login events and requestLogin can use them.
        this.loginCallback = loginCallback;
        try {
            UCGameSdk.defaultSdk().login(context, null);
        } catch (AliLackActivityException | AliNotInitException e) {
            String msg = String.format(RETURN_MSG, 1, "C: 登录失败 | " + e.getMessage());
            loginCallback.onFailed(msg);
        }
    }

    @Override
    public void channelPayment(Activity activity, String orderId, String notifyUrl, String productId, int price, String productName, String productDes, String orderJSON, final GCChannelPayCallback payCallback) {
        String amount;
        String accountId;
        String sign;
        try {
            // orderJSON must contain an "orderInfo" object with string fields amount, accountId
            // and sign.
            JSONObject orderObject = new JSONObject(orderJSON);
            JSONObject chargeOrderObject = orderObject.getJSONObject("orderInfo");
            amount = chargeOrderObject.getString("amount");
            accountId = chargeOrderObject.getString("accountId");
            sign = chargeOrderObject.getString("sign");
        } catch (JSONException e) {
            String msg = String.format(RETURN_MSG, 3, "C: 支付参数异常");
            payCallback.onFailed(msg);
            return;
        }

        // Stored only after parsing succeeds; a parse failure reports through the argument
        // directly.
        this.payCallback = payCallback;

        this.gcOrderId = orderId;
        //调用SDK支付接口
        Map<String, String> paymentInfo = new HashMap<String, String>();
        paymentInfo.put("notifyUrl", notifyUrl);
        // amount must parse as a number; it is formatted to two decimals, so "6" becomes "6.00"
        // and "12.5" becomes "12.50".
        Double amountValue = Double.valueOf(amount);
        DecimalFormat df = new DecimalFormat("0.00");
        paymentInfo.put("amount", df.format(amountValue));
        paymentInfo.put("cpOrderId", orderId);
        paymentInfo.put("accountId", accountId);
        // Only the signature type is fixed here; the sign value itself comes from the order JSON.
        paymentInfo.put("signType", "MD5");

        //支付参数
        SDKParams sdkParams = new SDKParams();
        // The String map is copied into an Object-valued map before merging into the SDK params,
        // then sign is added.
        Map<String, Object> paymentInfoObject = new HashMap<>();
        paymentInfoObject.putAll(paymentInfo);
        sdkParams.putAll(paymentInfoObject);
        sdkParams.put("sign", sign);

        try {
            // Any exception from pay is reported as failure code 1.
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (Exception e) {
            payCallback.onFailed(String.format(RETURN_MSG, 1, "C: 支付失败 | " + e.getMessage()));
        }
    }

    @Override
    public void channelLogout(Activity context, GCChannelLogoutCalback logoutCallback) {
        // Stored first so onLogoutSucc or onLogoutFailed can reach it.
        this.logoutCallback = logoutCallback;
        try {
            UCGameSdk.defaultSdk().logout(context, null);
            Log.d(TAG, "channelLogout: ");

        } catch (AliLackActivityException | AliNotInitException e) {
            Log.d(TAG, "channelLogout: UCGameSdk.defaultSdk().logout(context ");
            logoutCallback.onFailed(String.format(RETURN_MSG, 1, "C: 注销失败 | " + e.getMessage()));
        }
    }

    @Override
    public void channelExit(Activity context, GCChannelLogoutCalback exitCallback) {
        // onExit and onExitCanceled report through this stored callback.
        this.exitCallback = exitCallback;
        try {
            UCGameSdk.defaultSdk().exit(context, null);
        } catch (Exception e) {
            exitCallback.onFailed(String.format(RETURN_MSG, 1, "C: 退出失败 | " + e.getMessage()));
        }
    }


    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        // Ads are destroyed first, then the receiver is unregistered while the reference is still
        // set, and only then cleared.
        UcRewardVideoAd.getInstance().destroyAd();
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        receiver = null;
    }


    //提交角色数据，仅处理登录、升级和创建角色事件
    @Override
    public void channelSubmitExtendData(String event, String data) {
        GCChannelLogUtil.d(event + "channelsubmit:" + data);
        // Only login, level-up and role-creation events are forwarded; any other event returns
        // after logging.
        if (!(event.equals("login") || event.equals("levelUp") || event.equals("createRole"))) {
            return;
        }
        String roleId;    //角色ID*
        String roleName;    //角色名称*
        String userLevel;    //用户等级*
        long roleCTime;    //角色创建时间*
        int gameServerId;    //所属游戏区服ID*
        String gameServerName;    //所属游戏区服名称

        GCChannelLogUtil.d("channelsubmit:" + data);
        try {
            // A missing or malformed field is logged and nothing is submitted.
            JSONObject roleObject = new JSONObject(data);
            //需要给UC提交的角色信息
            roleId = roleObject.getString("roleId");
            roleName = roleObject.getString("roleName");
            userLevel = roleObject.getString("userLevel");
            // The server id goes through int and back to a string for zoneId, so "007" is sent as
            // "7".
            gameServerId = Integer.valueOf(roleObject.getString("gameServerId"));
            gameServerName = roleObject.getString("gameServerName");
            // org.json's getLong also accepts a numeric string here.
            roleCTime = roleObject.getLong("roleCTime");

        } catch (JSONException e) {
            GCChannelLogUtil.e(CHANNEL_LOG_TAG, e);
            return;
        }

        //上传角色数据
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        // userLevel is sent as a Long, so "12" becomes 12L.
        sdkParams.put("roleLevel", Long.valueOf(userLevel));
        sdkParams.put("zoneId", "" + gameServerId);
        sdkParams.put("roleCTime", roleCTime);
        // zoneName is added only when the server name is non-empty.
        if (gameServerName.length() > 0) {
            sdkParams.put("zoneName", gameServerName);
        }
        try {
            // Uses the init Activity, so channelInit must have run first.
            UCGameSdk.defaultSdk().submitRoleData(mContext, sdkParams);
        } catch (AliLackActivityException | AliNotInitException e) {
            GCChannelLogUtil.e(CHANNEL_LOG_TAG, e);
        }
    }

    @Override
    public void showAd(Activity activity, String adType, String adID, String adParams, GCADChannelCallback callBack) {
        this.gcadChannelCallback = callBack;
        this.adParam=adParams;
        this.adType=adType;
        // adShow reads the fields stored just above rather than parameters.
        adShow(activity);
    }

    private void adShow(Activity activity){
        try {
            JSONObject jsonObject = new JSONObject(adParam);
            // Only reward ads are shown, and only when the params JSON has a "rewardAD" key, as in
            // {"rewardAD":"123"}; its value replaces the default reward ad id. Other types do
            // nothing and get no callback.
            if ("rewardAD".equals(adType) && jsonObject.has(adType)){
                GCContent.gcAdRewardID = jsonObject.getString(adType);
                Log.d(TAG, "adShow"+GCContent.gcAdRewardID);
                UcRewardVideoAd.getInstance().showAd(activity,gcadChannelCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
            gcadChannelCallback.onAdError(0,"未知异常");
        }
    }

    /**
     * 登出游戏角色 用于游戏内切换角色
     */
    private void logoutGameRole() {
        String msg = String.format(RETURN_MSG, 0, "C:登出成功");
        // Nothing is reported when no float logout callback has been set.
        if(floatLogoutCallback != null){
            floatLogoutCallback.onSuccess(msg);
        }
    }

    /**
     * 使用悬浮窗账号切换回调重新登录
     */
    private void requestLogin() {
        // Re-login reuses the last login Activity with the float account callback as the login
        // target.
        login(mLoginActivity, floatLoginCallback);
    }

    @Override
    public void channelLogin(Activity context, GCChannelLoginCallback loginCallback) {
        // Goes through the shared login helper, which stores the Activity and callback.
        login(context, loginCallback);
    }

    @Override
    public void channelSetFloatAccountChangeCallback(GCChannelLoginCallback floatLoginCallback) {
        this.floatLoginCallback = floatLoginCallback;
    }

    @Override
    public void channelSetFloatLogoutCallback(GCChannelLogoutCalback floatLogoutCallback) {
        this.floatLogoutCallback = floatLogoutCallback;
    }

    @Override
    public String getChannelType() {
        return CHANNEL_TYPE;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Adds nothing beyond the base class behaviour.
        super.onNewIntent(activity, intent);
    }

}
