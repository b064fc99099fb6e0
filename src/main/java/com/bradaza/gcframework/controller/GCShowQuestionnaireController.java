/*
 * Opens a survey web page in a WebDialog, passing game, channel, role, user, server and platform
 * identifiers as one encoded query parameter. showQuestionnaire checks initialisation and the
 * configured URL, builds the parameters, appends them and shows the dialog.
 */
package com.bradaza.gcframework.controller;

import android.os.Bundle;

import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.MessageHelper;
import com.bradaza.gcframework.helper.WebDialog;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.RequestEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GCShowQuestionnaireController extends GCBaseController {

	private WebDialog gcDialog;
	/**
	 * Taken from the SDK config when the controller is constructed.
	 */
	private String url = GCGlobalConfig.getInstance().getGCSdkConfigBean().getQuestionUrl();

	/**
	 * 弹出问卷调查
	 */
	public void showQuestionnaire() {

		if (!GCGlobalConfig.getInstance().getIsInitStatus()) {
			GCLogUtil.log("showQuestionnaire no init");
			MessageHelper.showMessage(ConfigManager.getInstance().getValue(ConfigKey.TIP_TITLE),
					ConfigManager.getInstance().getValue(ConfigKey.NOT_INIT), false);
			return;
		}

		// A missing URL is reported through ErrorReporter with the method name prefixed to the
		// message; nothing is shown to the player.
		if (url == null || url.equals("")) {
			ErrorReporter.report(ResultCode.QUESTIONNAIRE_URL_EMPTY, "showQuestionnaire"
					+ ConfigManager.getInstance().getValue(ConfigKey.URL_EMPTY));
			return;
		}

		Bundle params = new Bundle();
		params.putString("gid", GCGlobalConfig.getInstance().getGameId());
		params.putString("cid", GCGlobalConfig.getInstance().getChannelId());
		params.putString("roleId", GCGlobalGame.getInstance().getRoleId());
		params.putString("openId", GCGlobalUser.getInstance().getGcOpenid());
		params.putString("serverId", GCGlobalGame.getInstance().getGameServerId());
		params.putString("platform", ConfigConstants.PLATFORM);
		// The page's address is built fresh on each call, so the configured url keeps no query.
		String url = this.url;
		// The six puts above always make this true. The "?" test keeps an address that already has
		// a query valid, so "…/q?lang=en" becomes "…/q?lang=en&requestBody=…".
		if (params.size() > 0) {
			if(url.contains("?")){
				url = url + "&" + encodeUrl(params);
			}else {
				url = url + "?" + encodeUrl(params);
			}
		}
		GCLogUtil.log("url:" + url);
		// A dialog that is still showing is reused and pointed at the new URL; a dismissed one is
		// replaced, so at most one instance is held.
		if (gcDialog == null) {
			gcDialog = new WebDialog(GCGlobalConfig.getInstance().getActivityContext(), url);
		} else if (gcDialog.isShowing()) {
			gcDialog.setUrl(url);
		} else {
			gcDialog = new WebDialog(GCGlobalConfig.getInstance().getActivityContext(), url);
		}
		gcDialog.show();
	}

	/**
	 * 将String参数以UTF-8编码拼接
	 * @param parameters
	 * @return
	 */
	protected String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Only String values are joined; a key put with a null value, such as a role id not yet
		// set, fails the instanceof test and is dropped. Values are URL-encoded in UTF-8, the
		// whole "k=v&k=v" string goes through RequestEncoder.encode, and the result is returned as
		// the single parameter "requestBody".
		for (String key : parameters.keySet()) {
			if (parameters.get(key) instanceof String) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				try {
					sb.append(key + "=" + URLEncoder.encode(parameters.getString(key), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(key + "=" + URLEncoder.encode(parameters.getString(key)));
				}
			}
		}
		return "requestBody=" + RequestEncoder.encode(sb.toString());
	}

}
