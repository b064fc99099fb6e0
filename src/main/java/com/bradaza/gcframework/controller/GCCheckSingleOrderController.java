/*
 * Asks the single-order endpoint about the current user's order, using the common params plus the
 * user's open id, and turns the reply into one callback on the UI thread. A request failure yields
 * CHECK_SINGLE_ORDER_ERROR with the error text appended. A reply whose errCode is above zero
 * passes the server's code and msg through as a failure. Otherwise an object "data" becomes the
 * success payload, and any other reply becomes the generic failure.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.api.SingleOrderApi;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

/**
 * 续接订单检测。
 */
public class GCCheckSingleOrderController extends GCBaseController {

    /**
     * 续接订单检测
     *
     * @param gcInterfaceCallback 回调
     */

    public void checkSingleOrder(final GCInterfaceCallback gcInterfaceCallback) {

        JsonObject jsonObject = super.makePublicParams();
        // The open id is read from the global user singleton at call time, so the check is for
        // whichever user is current then.
        jsonObject.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());

        SingleOrderApi.getInstance().request(jsonObject, new GCDataCallbackInterface() {

            @Override
            public void onFailed(final String errorString) {
                // The raw error is logged before being appended to the configured failure message.
                GCLogUtil.debug("onFailed", errorString);
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = ResultBuilder.build(ResultCode.CHECK_SINGLE_ORDER_ERROR, ConfigManager.getInstance().getValue(ConfigKey.CHECK_SINGLE_ORDER_FAILED) + errorString);
                        gcInterfaceCallback.onFailed(result);
                    }
                });
            }

            @Override
            public void onSuccess(String dataJsonString) {
                GCLogUtil.debug("onSuccess", dataJsonString);
                // The reply is parsed off the UI thread; dataJson is final so the posted runnables
                // can use it.
                final JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);

                // A positive errCode is a server-side failure; zero, negative, or missing errCode
                // all fall to the data check.
                if (dataJson.has("errCode") && dataJson.get("errCode").getAsInt() > 0) {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's own code and msg go to the caller unchanged, instead of
                            // CHECK_SINGLE_ORDER_ERROR.
                            String result = ResultBuilder.build(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString());
                            gcInterfaceCallback.onFailed(result);
                        }
                    });

                } else {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caller only sees success when "data" exists and passes
                            // JsonUtil.isJsonObject.
                            if (dataJson.has("data") && JsonUtil.isJsonObject(dataJson.get("data"))) {
                                JsonObject resultJsonObject = dataJson.get("data").getAsJsonObject();
                                // errCode and msg are read again here without a has check, so
                                // success replies must include both.
                                String result = ResultBuilder.build(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString(), resultJsonObject);
                                gcInterfaceCallback.onSuccess(result);
                            } else {
                                // Already on the UI thread here, so runOnUiThread runs this
                                // runnable at once; the generic failure carries no server detail.
                                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = ResultBuilder.build(ResultCode.CHECK_SINGLE_ORDER_ERROR, ConfigManager.getInstance().getValue(ConfigKey.CHECK_SINGLE_ORDER_FAILED));
                                        gcInterfaceCallback.onFailed(result);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
