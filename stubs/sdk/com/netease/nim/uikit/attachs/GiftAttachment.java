package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Stand-in for the UI kit's gift attachment (com.netease.nim.uikit.attachs.GiftAttachment): money in fen, gift number, sender title, source. */
public class GiftAttachment implements MsgAttachment {
    private int money;
    private int number;
    private String title;
    private String from;

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toJson(boolean send) {
        return GiftAttachParser.toJson(GiftAttachParser.GIFT, this);
    }
}
