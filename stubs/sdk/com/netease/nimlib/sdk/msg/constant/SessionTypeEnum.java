package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NIM's session types (com.netease.nimlib.sdk.msg.constant.SessionTypeEnum). */
public enum SessionTypeEnum {
    /**
     * Lacks the SDK's other session types.
     */
    P2P(0), Team(1);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
