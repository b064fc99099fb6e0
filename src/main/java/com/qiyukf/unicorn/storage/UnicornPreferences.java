package com.qiyukf.unicorn.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.unicorn.UnicornCore;

/**
 * What the SDK keeps on the phone.
 */
public final class UnicornPreferences {

    private static final String FILE = "ysf_preferences";
    private static final String EVALUATION_TIME = "evaluation_time_";

    private UnicornPreferences() {
    }

    /** When the evaluation window of the service session opened; 0 for not yet. */
    public static long getEvaluationTime(String sessionId) {
        return preferences().getLong(EVALUATION_TIME + sessionId, 0);
    }

    public static void saveEvaluationTime(String sessionId, long time) {
        preferences().edit().putLong(EVALUATION_TIME + sessionId, time).apply();
    }

    private static SharedPreferences preferences() {
        return UnicornCore.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
