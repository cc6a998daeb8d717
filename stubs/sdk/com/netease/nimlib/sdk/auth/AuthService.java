package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;

/**
 * Stand-in for NIM's login service (com.netease.nimlib.sdk.auth.AuthService): a login succeeds
 * when account and token are both non-empty, and answers on the main thread.
 */
public class AuthService {
    private String account;

    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        // Any non-empty account and token log in here, while NIM checks the token with its server.
        final boolean valid = !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        if (valid) {
            account = info.getAccount();
        }
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                callback.onSuccess(info);
            } else {
                callback.onFailed(302); // wrong account or token
            }
        });
    }

    /** The logged-in account, null before a login succeeds (the stand-in's own accessor). */
    public String getAccount() {
        return account;
    }
}
