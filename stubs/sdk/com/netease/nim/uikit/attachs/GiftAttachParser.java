package com.netease.nim.uikit.attachs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Stand-in for the UI kit's custom attachment parser (com.netease.nim.uikit.attachs.GiftAttachParser):
 * the JSON is {"type": GIFT or INCOME, "data": the attachment's fields}.
 */
public class GiftAttachParser implements MsgAttachmentParser {
    static final int GIFT = 1;
    static final int INCOME = 2;
    private static final Gson gson = new Gson();

    static String toJson(int type, MsgAttachment attachment) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.add("data", gson.toJsonTree(attachment));
        return json.toString();
    }

    @Override
    public MsgAttachment parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        switch (object.get("type").getAsInt()) {
            case GIFT:
                return gson.fromJson(object.get("data"), GiftAttachment.class);
            case INCOME:
                return gson.fromJson(object.get("data"), IncomeAttachment.class);
            default:
                return null;
        }
    }
}
