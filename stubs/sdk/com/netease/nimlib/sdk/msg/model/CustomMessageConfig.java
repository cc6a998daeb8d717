package com.netease.nimlib.sdk.msg.model;

/** Stand-in for NIM's custom message options (com.netease.nimlib.sdk.msg.model.CustomMessageConfig). */
public class CustomMessageConfig {
    public boolean enablePush = true;
    public boolean enablePushNick = true;
}
