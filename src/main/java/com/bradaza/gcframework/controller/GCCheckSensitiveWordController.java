/*
 * Sends one word plus the common request params to the sensitive-word endpoint, then gives the
 * caller exactly one success or failure callback on the UI thread. A request failure yields
 * CHECK_SENSITIVE_WORD_ERROR, with the error text appended to the configured message. A reply with
 * a positive errCode passes the server's code and msg through as a failure. Otherwise an object
 * "data" is wrapped with errCode and msg as success, and a missing or non-object "data" gives the
 * generic failure.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.api.SensitiveWordApi;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

/**
 * 敏感词检测。
 */
public class GCCheckSensitiveWordController extends GCBaseController {

    /**
     * 敏感词检测
     *
     * @param gcInterfaceCallback 回调
     */

    public void checkSensitiveWord(String word, final GCInterfaceCallback gcInterfaceCallback) {

        JsonObject jsonObject = super.makePublicParams();
        // Gson's addProperty stores a null word as JsonNull rather than omitting the key.
        jsonObject.addProperty("word", word);

        SensitiveWordApi.getInstance().request(jsonObject, new GCDataCallbackInterface() {
            @Override
            public void onFailed(final String errorString) {
                // errorString is final so the runnable below can capture it.
                GCLogUtil.debug("onFailed", errorString);
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = ResultBuilder.build(ResultCode.CHECK_SENSITIVE_WORD_ERROR, ConfigManager.getInstance().getValue(ConfigKey.CHECK_SENSITIVE_WORD_FAILED) + errorString);
                        gcInterfaceCallback.onFailed(result);
                    }
                });
            }

            @Override
            public void onSuccess(String dataJsonString) {
                GCLogUtil.debug("onSuccess", dataJsonString);
                // Parsed on the thread that delivers the reply; dataJson is final because the
                // runnables read it later.
                final JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);
                // Only errCode above zero counts as a server error; zero, a negative value, or no
                // errCode at all goes to the success branch.
                if (dataJson.has("errCode") && dataJson.get("errCode").getAsInt() > 0) {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // msg is read without a has check, so a server error reply without msg
                            // throws inside the runnable.
                            String result = ResultBuilder.build(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString());
                            gcInterfaceCallback.onFailed(result);
                        }
                    });
                } else {
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs "data" present and accepted by JsonUtil.isJsonObject;
                            // otherwise the caller gets a failure, not an empty success.
                            if (dataJson.has("data") && JsonUtil.isJsonObject(dataJson.get("data"))) {

                                JsonObject resultJsonObject = dataJson.get("data").getAsJsonObject();
                                // errCode and msg are read unconditionally here, so a reply that
                                // reaches success is expected to carry both.
                                String result = ResultBuilder.build(dataJson.get("errCode").getAsInt(), dataJson.get("msg").getAsString(), resultJsonObject);
                                gcInterfaceCallback.onSuccess(result);
                            } else {
                                // This code already runs on the UI thread, where
                                // Activity.runOnUiThread runs the runnable at once instead of
                                // queuing it.
                                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = ResultBuilder.build(ResultCode.CHECK_SENSITIVE_WORD_ERROR, ConfigManager.getInstance().getValue(ConfigKey.CHECK_SENSITIVE_WORD_FAILED));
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
