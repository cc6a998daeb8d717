package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for NIM's call engine settings (com.netease.nimlib.sdk.avchat.model.AVChatParameters). */
public class AVChatParameters {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Values are only stored; this stub's engine reads none.
     */
    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
