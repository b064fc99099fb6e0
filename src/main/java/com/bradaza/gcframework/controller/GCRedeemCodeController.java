/*
 * Redeems a player's code against a configured server URL and reports the outcome through a
 * GCInterfaceCallback. redeemCode first checks that the SDK is initialised, that the redeem URL is
 * set and that a code was supplied. It then adds user, server, role and code fields to the shared
 * public parameters and posts them with RequestSender. Each result, transport failure or
 * validation error reaches the callback on the activity's UI thread, except the not-initialised
 * case, which only shows a message.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.net.RequestSender;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.helper.MessageHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.JsonUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

public class GCRedeemCodeController extends GCBaseController {

	/**
	 * Read once when the controller is constructed, so a later change to the SDK config is not
	 * seen by an existing instance.
	 */
	private String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getRedeemCodeUrl();

	/**
	 * 兑换码
	 * @param paramsJsonObject{'sdkRedeemCode'}
	 * @param interfaceCallback
	 */
	public void redeemCode(final JsonObject paramsJsonObject, final GCInterfaceCallback interfaceCallback) {
		// On this path the caller's callback is never invoked; the player only sees a dialog built
		// from the configured tip texts.
		if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
			GCLogUtil.log("redeemCode no init");
			MessageHelper.showMessage(ConfigManager.getInstance().getValue(ConfigKey.TIP_TITLE),
					ConfigManager.getInstance().getValue(ConfigKey.NOT_INIT), false);
			return;
		}
		if (url == null || url.equals("")) {
			GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMsg = ResultBuilder.build(ResultCode.REDEEM_URL_EMPTY,
							ConfigManager.getInstance().getValue(ConfigKey.REDEEM_URL_EMPTY));
					interfaceCallback.onFailed(errorMsg);
				}
			});
			return;
		}
		// A missing "sdkRedeemCode" key and an empty string are treated alike, both ending in
		// REDEEM_CODE_EMPTY.
		String sdkRedeemCode = paramsJsonObject.has("sdkRedeemCode") ? paramsJsonObject.get("sdkRedeemCode").getAsString() : null;
		if (sdkRedeemCode == null || sdkRedeemCode.length() == 0) {
			GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMsg = ResultBuilder.build(ResultCode.REDEEM_CODE_EMPTY,
							ConfigManager.getInstance().getValue(ConfigKey.REDEEM_CODE_EMPTY));
					interfaceCallback.onFailed(errorMsg);
				}
			});
			return;
		}
		// The request-specific fields are added to the base-class public parameters, and the
		// player's code travels under the key "activityCode".
		JsonObject paramsJson = super.makePublicParams();
		paramsJson.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
		paramsJson.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
		paramsJson.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
		paramsJson.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
		paramsJson.addProperty("activityCode", sdkRedeemCode);
		GCLogUtil.log(paramsJson);
		RequestSender.getInstance().sendRequest(url, paramsJson, new GCDataCallbackInterface() {
			@Override
			public void onSuccess(String dataJsonString) {
				final JsonObject returnResultJson = GsonHelper.getInstance().fromJson(dataJsonString, JsonObject.class);
				// A reply without "errCode" is not treated as a server answer and is reported as
				// RESPONSE_ERROR instead of being passed on.
				if(!returnResultJson.has("errCode")){
					GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							interfaceCallback.onFailed(ResultBuilder.build(ResultCode.RESPONSE_ERROR,
									ConfigManager.getInstance().getValue(ConfigKey.RESPONSE_ERROR)));
						}
					});
					return;
				}
				GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any server errCode, error codes included, goes to onSuccess with its
						// "msg", so the caller must inspect the code. When "data" is present and
						// non-empty it is forwarded and must be a JSON array; otherwise only code
						// and message are built.
						if(JsonUtil.isEmpty(returnResultJson.get("data"))) {
							interfaceCallback.onSuccess(ResultBuilder.build(returnResultJson.get("errCode").getAsInt(),returnResultJson.get("msg").getAsString()));
						}else{
							interfaceCallback.onSuccess(ResultBuilder.build(returnResultJson.get("errCode").getAsInt(),returnResultJson.get("msg").getAsString(),returnResultJson.get("data").getAsJsonArray()));
						}
					}
				});
			}

			@Override
			public void onFailed(final String errorString) {
				GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Transport failures are wrapped with REQUEST_FAILED around the sender's
						// own error text.
						String errorMsg = ResultBuilder.build(ResultCode.REQUEST_FAILED, errorString);
						interfaceCallback.onFailed(errorMsg);
					}
				});
			}
		});
	}

}
