package com.qiyukf.unicorn;

/**
 * Holds the host app's own evaluation handling; with one set, the evaluation message leaves the
 * click to it.
 */
public class EvaluationCustomizer {

    private static final EvaluationCustomizer INSTANCE = new EvaluationCustomizer();

    private Object evaluationHandler;

    public static EvaluationCustomizer getInstance() {
        return INSTANCE;
    }

    public Object getEvaluationHandler() {
        return evaluationHandler;
    }

    public void setEvaluationHandler(Object evaluationHandler) {
        this.evaluationHandler = evaluationHandler;
    }
}
