package com.netease.nimlib.sdk;

/** Stand-in for NIM's login status (com.netease.nimlib.sdk.StatusCode). */
public enum StatusCode {
    UNLOGIN, LOGINED
}
