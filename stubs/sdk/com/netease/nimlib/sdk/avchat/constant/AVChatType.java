package com.netease.nimlib.sdk.avchat.constant;

/** Stand-in for NIM's call types (com.netease.nimlib.sdk.avchat.constant.AVChatType). */
public enum AVChatType {
    AUDIO(1), VIDEO(2);

    private final int value;

    AVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AVChatType typeOfValue(int value) {
        return value == AUDIO.value ? AUDIO : VIDEO;
    }
}
