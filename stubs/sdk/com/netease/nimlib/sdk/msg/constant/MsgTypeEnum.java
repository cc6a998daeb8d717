package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NIM's message types (com.netease.nimlib.sdk.msg.constant.MsgTypeEnum). */
public enum MsgTypeEnum {
    text, image, audio, video, file, location, custom, avchat
}
