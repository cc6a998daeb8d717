package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Stand-in for the UI kit's income notice attachment (com.netease.nim.uikit.attachs.IncomeAttachment). */
public class IncomeAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return GiftAttachParser.toJson(GiftAttachParser.INCOME, this);
    }
}
