package com.qiyukf.basemodule.interfaces;

/**
 * The outcome of a request, on the main thread.
 */
public interface VideoRequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
