/*
 * Opens the user centre of every channel adapter registered in GCGlobalConfig when the controller
 * was built, passing the current activity; when none are registered it only reports a
 * USER_CENTER_NO_CHANNEL error.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.utils.ResultBuilder;

import java.util.HashMap;
import java.util.Map;

public class GCUserCenterController extends GCBaseController {

	Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<String, GCChannelBaseAccess>();
	String channelName = null;

	public GCUserCenterController() {
		gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
	}

	/**
	 * 用户中心
	 * 调用渠道基类
	 */
	public void userCenter() {
		// There is no callback here, so a missing channel shows up only through ErrorReporter and
		// never reaches the caller.
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess channelAccess : gcChannelBaseList.values()) {
				channelAccess.userCenter(GCGlobalConfig.getInstance().getActivityContext());
			}
		}else{
			String errorMsg = ResultBuilder.build(ResultCode.USER_CENTER_NO_CHANNEL,
					ConfigManager.getInstance().getValue(ConfigKey.NO_CHANNEL));
			ErrorReporter.report(ResultCode.USER_CENTER_NO_CHANNEL, errorMsg);
		}
	}

}
