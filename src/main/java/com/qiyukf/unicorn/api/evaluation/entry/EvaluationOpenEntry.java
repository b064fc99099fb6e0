/*
 * Carries the data of one evaluation message to the host app's evaluation page as plain
 * properties. No setter checks or copies its value, so the list given to setEvaluationEntryList is
 * the same object getEvaluationEntryList returns, and changes to it show through both.
 */
package com.qiyukf.unicorn.api.evaluation.entry;

import java.util.List;

/**
 * What the host app's evaluation page is given.
 */
public class EvaluationOpenEntry {

    private List<String> evaluationEntryList;
    private String exchange;
    private String lastRemark;
    /**
     * Unset numbers read as 0 and unset flags as false, which a reader cannot tell from values
     * that were set to them.
     */
    private int lastSource;
    /**
     * A long here, while UnicornCore keeps the session id as a String, so comparing the two needs
     * a conversion.
     */
    private long sessionId;
    private String title;
    private int type;
    private boolean resolvedEnabled;
    private boolean resolvedRequired;

    public List<String> getEvaluationEntryList() {
        return evaluationEntryList;
    }

    public void setEvaluationEntryList(List<String> evaluationEntryList) {
        this.evaluationEntryList = evaluationEntryList;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getLastRemark() {
        return lastRemark;
    }

    public void setLastRemark(String lastRemark) {
        this.lastRemark = lastRemark;
    }

    public int getLastSource() {
        return lastSource;
    }

    public void setLastSource(int lastSource) {
        this.lastSource = lastSource;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isResolvedEnabled() {
        return resolvedEnabled;
    }

    public void setResolvedEnabled(boolean resolvedEnabled) {
        this.resolvedEnabled = resolvedEnabled;
    }

    public boolean isResolvedRequired() {
        return resolvedRequired;
    }

    public void setResolvedRequired(boolean resolvedRequired) {
        this.resolvedRequired = resolvedRequired;
    }
}
