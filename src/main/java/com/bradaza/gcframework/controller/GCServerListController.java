/*
 * Delivers the game's server list to callers, either from a copy cached in GCGlobalGame or by
 * fetching an index.json file over HTTP. getServerListData fetches from the primary server URL and
 * only stores the raw response on success, with no callback. getServerList answers from that cache
 * when it is present, and otherwise fetches from the backup server URL and returns the parsed
 * object through the callback. Every outcome of getServerList is also recorded as an SDK data
 * event marking the server-list step as succeeded or failed. Calling getServerListData earlier
 * lets a later getServerList answer at once.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.helper.MessageHelper;
import com.bradaza.gcframework.net.HttpRequester;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.google.gson.JsonObject;

public class GCServerListController extends GCBaseController {

	/**
	 * Relative path shared by both fetches, built once at construction; for example game id 101,
	 * channel id 5 and version 1.2.0 give "101/5/1.2.0/index.json", while an empty version at that
	 * moment gives "101/5//index.json".
	 */
	private String serverListParam = GCGlobalConfig.getInstance().getGameId() + "/" + GCGlobalConfig.getInstance().getChannelId() + "/" + GCGlobalGame.getInstance().getGameVersion() + "/index.json";

	/**
	 * Package-private, so only classes in this package can create the controller.
	 */
	GCServerListController() {
	}

	/**
	 * 获取服务器信息
	 * @param interfaceCallback
	 */
	public void getServerList(final GCInterfaceCallback interfaceCallback) {
		// 如果没有初始化成功
		if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
			GCLogUtil.log("getServerList no init");
			MessageHelper.showMessage(ConfigManager.getInstance().getValue(ConfigKey.TIP_TITLE),
					ConfigManager.getInstance().getValue(ConfigKey.NOT_INIT), false);
			return;
		}
		// An empty game version only shows a warning; execution continues and the request still
		// uses the path built at construction.
		if("".equals(GCGlobalGame.getInstance().getGameVersion())){
			MessageHelper.showMessage(ConfigManager.getInstance().getValue(ConfigKey.TIP_TITLE),
					ConfigManager.getInstance().getValue(ConfigKey.GAME_VERSION_EMPTY), false);
		}
		final String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl() + "/" + serverListParam;
		if (url.equals("") || url == null) {
			GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMsg = ResultBuilder.build(ResultCode.SERVER_URL_EMPTY,
							ConfigManager.getInstance().getValue(ConfigKey.SERVER_URL_EMPTY));
					interfaceCallback.onFailed(errorMsg);
					JsonObject jo = new JsonObject();
					jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
					jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_FAILED);
					GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0",
							jo.toString(), 0, 0);
				}
			});
			return;
		}
		// A non-null cached list from getServerListData takes the else branch and skips the
		// network entirely.
		if (GCGlobalGame.getInstance().getServerList() == null) {
			if (GCGlobalConfig.getInstance().getGCSdkConfigBean() == null
					|| GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl() == null
					|| GCGlobalConfig.getInstance().getGCSdkConfigBean().getBackupServerUrl().length() == 0) {
				// Unlike the other failure paths, this one calls back on the current thread
				// instead of posting to the UI thread.
				interfaceCallback.onFailed(ResultBuilder.build(ResultCode.SERVER_URL_EMPTY,
						ConfigManager.getInstance().getValue(ConfigKey.SERVER_URL_EMPTY)));
				JsonObject jo = new JsonObject();
				jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
				jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_FAILED);
				GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0",
						jo.toString(), 0, 0);
				return;
			}
			HttpRequester.getInstance().request(url, new GCDataCallbackInterface() {
				@Override
				public void onSuccess(final String dataJsonString) {
					// When parsing yields null the fetch counts as failed: the URL is attached to
					// the error, which is sent to ErrorReporter and then delivered to the
					// callback.
					JsonObject dataJson = GsonHelper.getInstance().fromJson(dataJsonString, JsonObject.class);
					if (dataJson == null) {
						JsonObject jo = new JsonObject();
						jo.addProperty("url", url);
						final String errorMsg = ResultBuilder.build(ResultCode.SERVER_LIST_FAILED,
								ConfigManager.getInstance().getValue(ConfigKey.SERVER_LIST_FAILED), jo);
						ErrorReporter.report(ResultCode.SERVER_LIST_FAILED, errorMsg);
						GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								interfaceCallback.onFailed(errorMsg);
								JsonObject jo = new JsonObject();
								jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
								jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_FAILED);
								GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0",
										jo.toString(), 0, 0);
							}
						});
					} else {
						GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The body is parsed again inside the UI-thread task, and the
								// result is not written to the cache, so the next getServerList
								// fetches again unless getServerListData has filled it.
								JsonObject dataJson = GsonHelper.getInstance().fromJson(dataJsonString, JsonObject.class);
								final String result = ResultBuilder.build(ResultCode.SUCCESS,
										ConfigManager.getInstance().getValue(ConfigKey.SERVER_LIST_SUCCESS), dataJson);
								interfaceCallback.onSuccess(result);
								JsonObject jo = new JsonObject();
								jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
								jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_SUCCESS);
								GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0",
										jo.toString(), 0, 0);
							}
						});
					}
				}

				@Override
				public void onFailed(final String errorString) {
					// Network or config failures are logged and returned as SERVER_LIST_FAILED
					// with the URL attached; the original error text goes only to the log and not
					// to ErrorReporter.
					GCLogUtil.logError(ConfigConstants.LOG_TAG, errorString);
					// 网络问题或者配置错误
					JsonObject jo = new JsonObject();
					jo.addProperty("url", url);
					final String errorMsg = ResultBuilder.build(ResultCode.SERVER_LIST_FAILED,
							ConfigManager.getInstance().getValue(ConfigKey.SERVER_LIST_FAILED), jo);
					GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							interfaceCallback.onFailed(errorMsg);
							JsonObject jo = new JsonObject();
							jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
							jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_FAILED);
							GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0", jo.toString(), 0, 0);
						}
					});
				}
			});
		} else {
			// Cached path: the stored raw string is parsed and returned synchronously on the
			// caller's thread, followed by a success event.
			interfaceCallback.onSuccess(ResultBuilder.build(ResultCode.SUCCESS, ConfigManager.getInstance().getValue(ConfigKey.SERVER_LIST_SUCCESS),
					GsonHelper.getInstance().fromJson(GCGlobalGame.getInstance().getServerList(),
							JsonObject.class)));
			JsonObject jo = new JsonObject();
			jo.addProperty("eventValue01", ConfigConstants.EVENT_SERVER_LIST);
			jo.addProperty("eventValue02", ConfigConstants.EVENT_RESULT_SUCCESS);
			GcFramework.getInstance().sdkDataEvent(ConfigConstants.SDK_EVENT_ID, "0",
					jo.toString(), 0, 0);
		}
	}

	/**
	 * Prefetches into the cache from the primary server URL, and silently does nothing when the
	 * SDK config or that URL is missing or empty.
	 */
	public void getServerListData(){
		if (GCGlobalConfig.getInstance().getGCSdkConfigBean() == null
				|| GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl() == null
				|| GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl().length() == 0) {
			return;
		}
		// Each call keeps its own URL, so a failure report shows the URL that this request used.
		final String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getServerUrl() + "/" + serverListParam;
		HttpRequester.getInstance().request(url, new GCDataCallbackInterface() {
			@Override
			public void onSuccess(String dataJsonString) {
				JsonObject dataJson = GsonHelper.getInstance().fromJson(dataJsonString, JsonObject.class);
				if (dataJson == null) {
					JsonObject jo = new JsonObject();
					jo.addProperty("url", url);
					String errorMsg = ResultBuilder.build(ResultCode.SERVER_LIST_FAILED,
							ConfigManager.getInstance().getValue(ConfigKey.SERVER_LIST_FAILED), jo);
					ErrorReporter.report(ResultCode.SERVER_LIST_FAILED, errorMsg);
				} else {
					// Only the raw string is kept, and only after it parsed; getServerList parses
					// it again on every cached read. A failed or unparseable fetch leaves any
					// earlier cached list untouched.
					GCGlobalGame.getInstance().setServerList(dataJsonString);
				}
			}

			@Override
			public void onFailed(String errorString) {
				GCLogUtil.logError(ConfigConstants.LOG_TAG, errorString);
			}
		});
	}

}
