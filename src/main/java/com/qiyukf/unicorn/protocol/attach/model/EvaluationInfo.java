package com.qiyukf.unicorn.protocol.attach.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a session is evaluated: the options, the page and how long evaluating stays open.
 */
public class EvaluationInfo {

    private final JSONObject data;

    public EvaluationInfo(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    public int getTimeoutMinutes() {
        return data.optInt("timeoutMinutes");
    }

    /** 2: the host app's page; any other: the SDK's own. */
    public int getPageType() {
        return data.optInt("pageType");
    }

    /** The options, best first. */
    public List<String> getEntryList() {
        List<String> entries = new ArrayList<>();
        JSONArray array = data.optJSONArray("entryList");
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(array.optString(i));
        }
        return entries;
    }

    public String getTitle() {
        return data.optString("title");
    }

    public int getType() {
        return data.optInt("type");
    }

    public boolean isResolvedEnabled() {
        return data.optBoolean("resolvedEnabled");
    }

    public boolean isResolvedRequired() {
        return data.optBoolean("resolvedRequired");
    }
}
