/*
 * Forwards a share request to each channel adapter registered in GCGlobalConfig and turns the
 * adapter's success, failure or cancel callback into a result string for the game's callback. With
 * no adapters it fails at once and reports the error. getShareStatus separately reads the channel
 * config to tell whether sharing is supported.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GCShareController extends GCBaseController {

	/**
	 * The constructor overwrites this empty map with the global adapter map, so the adapters are
	 * those registered when the controller is built.
	 */
	Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<String, GCChannelBaseAccess>();
	String channelName = null;

	public GCShareController() {
		gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
	}

	/**
	 * 分享
	 * @param paramsJsonObject{'targetUrl':'','imagePath':'','title':'','description':'','extInfo':''}
	 * @param gcInterfaceCallback
	 */
	public void share(final JsonObject paramsJsonObject, final GCInterfaceCallback gcInterfaceCallback) {
		// 获得分享的Url
		String targetUrl = paramsJsonObject.get("targetUrl").getAsString();
		// 获得图片url
		String image = paramsJsonObject.get("imagePath").getAsString();
		// 获得标题
		String title = paramsJsonObject.get("title").getAsString();
		// 获得分享内容
		String description = paramsJsonObject.get("description").getAsString();
		//自定义参数
		String extInfo = paramsJsonObject.get("extInfo").getAsString();
		// With several adapters registered, each is asked to share and each may invoke the game's
		// callback, so the caller can receive more than one result.
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.share(GCGlobalConfig.getInstance().getActivityContext(),
						targetUrl, image, title, description, extInfo, new GCChannelCallback() {
					@Override
					public void onSuccess(String jsonString) {
						//成功 分享成功
						String result = ResultBuilder.build(ResultCode.SUCCESS,
								ConfigManager.getInstance().getValue(ConfigKey.SHARE_SUCCESS),
								GsonHelper.getInstance().fromJson(jsonString, JsonObject.class));
						// Every adapter outcome keeps its JSON payload, parsed and embedded after
						// the code and message; the callback runs on whatever thread the adapter
						// uses, with no switch to the UI thread.
						gcInterfaceCallback.onSuccess(result);
					}

					@Override
					public void onFailed(String jsonString) {
						String errorMsg = ResultBuilder.build(ResultCode.FAILED,
								ConfigManager.getInstance().getValue(ConfigKey.SHARE_FAILED),
								GsonHelper.getInstance().fromJson(jsonString, JsonObject.class));
						gcInterfaceCallback.onFailed(errorMsg);
					}

					@Override
					public void onCancel(String jsonString) {
						String result = ResultBuilder.build(ResultCode.CANCEL,
								ConfigManager.getInstance().getValue(ConfigKey.SHARE_CANCEL),
								GsonHelper.getInstance().fromJson(jsonString, JsonObject.class));
						gcInterfaceCallback.onCancel(result);
					}
				});
			}
		} else {
			String errorMsg = ResultBuilder.build(ResultCode.SHARE_NO_CHANNEL,
					ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL));
			gcInterfaceCallback.onFailed(errorMsg);
			// The caller is told first, then the same message goes to ErrorReporter.
			ErrorReporter.report(ResultCode.SHARE_NO_CHANNEL, errorMsg);
		}
	}

	/**
	 * 渠道是否支持分享
	 * @return 是否支持“true”、“false”
	 */
	public String getShareStatus() {
		// Returns the text "true" only when the channel config has "channel_shareStatus" equal to
		// "true" ignoring case, for example "TRUE"; a missing config, a missing key or any other
		// value such as "yes" gives "false".
		if(GCGlobalConfig.getInstance().getChannelConfig()==null){
			return String.valueOf(false);
		}
		if (GCGlobalConfig.getInstance().getChannelConfig().has("channel_shareStatus")) {
			String status = GCGlobalConfig.getInstance().getChannelConfig().get("channel_shareStatus").getAsString();
			if(status!=null){
				if(status.equalsIgnoreCase("true")){
					return String.valueOf(true);
				}else {
					return  String.valueOf(false);
				}
			}else{
				return String.valueOf(false);
			}
		} else {
			return String.valueOf(false);
		}
	}

}
