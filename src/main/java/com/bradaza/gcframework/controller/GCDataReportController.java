/*
 * Builds report payloads on top of the shared public params and hands them to ReportApi. Each
 * payload goes under the report type "activation" or "event".
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.api.ReportApi;
import com.bradaza.gcframework.utils.AppUtil;
import com.google.gson.JsonObject;

/**
 * Data reports to the SDK server: the activation and the SDK's data events.
 */
public class GCDataReportController extends GCBaseController {

    public void dataActivation() {
        JsonObject params = makePublicParams();
        params.addProperty("packageName", AppUtil.getPackageName());
        ReportApi.getInstance().report("activation", params);
    }

    /**
     * count and duration are sent as given. A null event string is recorded as JSON null, because
     * Gson's addProperty turns null into JsonNull.
     */
    public void dataEvent(String eventId, String eventType, String eventValue, int count, int duration) {
        JsonObject params = makePublicParams();
        params.addProperty("eventId", eventId);
        params.addProperty("eventType", eventType);
        params.addProperty("eventValue", eventValue);
        params.addProperty("count", count);
        params.addProperty("duration", duration);
        ReportApi.getInstance().report("event", params);
    }
}
