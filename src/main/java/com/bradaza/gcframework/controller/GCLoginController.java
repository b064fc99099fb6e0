/*
 * Sends a channel's login data, with the public params, to LoginApi and parses the reply's
 * errCode, msg and data. On errCode 0 it stores the user's gcOpenid and gcUserName in GCGlobalUser
 * before the game is told. Each outcome then reaches the game's callback on the UI thread of the
 * activity held in GCGlobalConfig. A transport failure becomes ResultCode.REQUEST_FAILED, with the
 * error text as the message.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.api.LoginApi;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

/**
 * Has the SDK server verify a channel's login data, and keeps the user it returns.
 */
public class GCLoginController extends GCBaseController {

    public void verify(String channelType, String channelData, final GCInterfaceCallback callback) {
        JsonObject params = makePublicParams();
        params.addProperty("channelType", channelType);
        params.addProperty("channelData", channelData);
        LoginApi.getInstance().request(params, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {
                final JsonObject reply = GsonHelper.getInstance().fromJson(dataJsonString, JsonObject.class);
                // The reply must carry errCode and msg at its top level. data is read only when
                // errCode is SUCCESS.
                final int errCode = reply.get("errCode").getAsInt();
                final String msg = reply.get("msg").getAsString();
                if (errCode == ResultCode.SUCCESS) {
                    // On success, data must hold gcOpenid and gcUserName as strings.
                    JsonObject user = reply.getAsJsonObject("data");
                    // The user is stored on the calling thread before the UI-thread callback is
                    // posted, so the game's onSuccess can already read it from GCGlobalUser.
                    GCGlobalUser.getInstance().setUser(user.get("gcOpenid").getAsString(), user.get("gcUserName").getAsString());
                }
                // An activity must be set in GCGlobalConfig by the time the reply arrives, since
                // both outcomes are posted to its UI thread.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == ResultCode.SUCCESS) {
                            // The success result carries the reply's data element as it came, next
                            // to errCode and msg.
                            callback.onSuccess(ResultBuilder.build(errCode, msg, reply.get("data")));
                        } else {
                            callback.onFailed(ResultBuilder.build(errCode, msg));
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String errorString) {
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure text from the request layer becomes the message as it is.
                        callback.onFailed(ResultBuilder.build(ResultCode.REQUEST_FAILED, errorString));
                    }
                });
            }
        });
    }
}
