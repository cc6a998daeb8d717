package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for NIM's message attachment (com.netease.nimlib.sdk.msg.attachment.MsgAttachment). */
public interface MsgAttachment {
    String toJson(boolean send);
}
