/*
 * Writes an error line to the SDK log under ERROR_TAG and sends the same code and message to
 * ReportApi as an "error" report. The one-argument form uses ResultCode.FAILED as the code.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.api.ReportApi;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/**
 * Logs an SDK error and reports it to the SDK server.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(int code, String msg) {
        GCLogUtil.logError(ConfigConstants.ERROR_TAG, code + " " + msg);
        // The payload holds only code and msg, without the public params that the controllers add.
        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        params.addProperty("msg", msg);
        ReportApi.getInstance().report("error", params);
    }

    public static void report(String msg) {
        report(ResultCode.FAILED, msg);
    }
}
