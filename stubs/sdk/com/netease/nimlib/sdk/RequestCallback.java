package com.netease.nimlib.sdk;

/** Stand-in for NIM's answer to a request (com.netease.nimlib.sdk.RequestCallback). */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
