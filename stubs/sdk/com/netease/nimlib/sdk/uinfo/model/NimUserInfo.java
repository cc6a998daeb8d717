package com.netease.nimlib.sdk.uinfo.model;

/** Stand-in for NIM's user profile (com.netease.nimlib.sdk.uinfo.model.NimUserInfo). */
public class NimUserInfo {
    private final String name;

    public NimUserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
