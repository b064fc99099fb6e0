/*
 * Sends a typed report to the server's report endpoint through GCBaseApi.request. report adds
 * reportType to the caller's params, posts them, ignores a successful reply and only logs a
 * failure.
 */
package com.bradaza.gcframework.api;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/** Reports (activation, data events, errors) to the SDK server; nothing waits for the answer. */
public class ReportApi extends GCBaseApi {

    private static final ReportApi INSTANCE = new ReportApi();

    public static ReportApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String path() {
        return "/sdk/report";
    }

    public void report(String reportType, JsonObject params) {
        // This writes into the caller's object, so the caller's params keep reportType afterwards,
        // and any reportType already there is replaced.
        params.addProperty("reportType", reportType);
        request(params, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(String error) {
                GCLogUtil.debug(ConfigConstants.LOG_TAG, "report " + reportType + " not sent: " + error);
            }
        });
    }
}
