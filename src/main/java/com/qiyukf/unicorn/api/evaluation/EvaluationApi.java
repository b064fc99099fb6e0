/*
 * Holds one process-wide listener that the host app sets to take over clicks on evaluation
 * messages; the getter returns null until one is set.
 */
package com.qiyukf.unicorn.api.evaluation;

import android.content.Context;

import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;

/**
 * The host app's hook for showing its own evaluation page.
 */
public class EvaluationApi {

    private static final EvaluationApi INSTANCE = new EvaluationApi();

    private OnEvaluationEventListener onEvaluationEventListener;

    public interface OnEvaluationEventListener {
        void onEvaluationMessageClick(EvaluationOpenEntry entry, Context context);
    }

    public static EvaluationApi getInstance() {
        return INSTANCE;
    }

    public OnEvaluationEventListener getOnEvaluationEventListener() {
        return onEvaluationEventListener;
    }

    /**
     * A later call replaces the earlier listener, and passing null clears it.
     */
    public void setOnEvaluationEventListener(OnEvaluationEventListener listener) {
        onEvaluationEventListener = listener;
    }
}
