package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UI kit's user profile cache (com.netease.nim.uikit.cache.NimUserInfoCache).
 * The in-process stand-in keeps no nicknames, so a fetched profile has none.
 */
public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();
    private final Map<String, NimUserInfo> users = new HashMap<>();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        // Calls back at once and never fails, unlike NIM.
        NimUserInfo info = new NimUserInfo(null);
        users.put(account, info);
        if (callback != null) {
            callback.onSuccess(info);
        }
    }
}
