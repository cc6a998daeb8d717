package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for NIM's custom attachment parser (com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser). */
public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
