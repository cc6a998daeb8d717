package com.netease.nimlib.sdk;

/** Stand-in for NIM's pending request (com.netease.nimlib.sdk.InvocationFuture). */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
