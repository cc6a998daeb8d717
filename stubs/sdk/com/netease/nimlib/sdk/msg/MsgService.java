package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for NIM's message service (com.netease.nimlib.sdk.msg.MsgService). A sent message is
 * kept in this process's history and arrives, as over a wire, at the observers of
 * MsgServiceObserve.observeReceiveMessage; a custom attachment goes through the registered parser.
 */
public class MsgService {
    private final List<IMMessage> history = new ArrayList<>();
    private MsgAttachmentParser parser;

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    public void sendMessage(IMMessage msg, boolean resend) {
        history.add(msg);
        MsgAttachment attachment = msg.getAttachment();
        // The receiver's session of a one-to-one message is the sender.
        final IMMessage received = new IMMessage(
                msg.getSessionType() == SessionTypeEnum.P2P ? msg.getFromAccount() : msg.getSessionId(),
                msg.getSessionType(), msg.getFromAccount(), msg.getMsgType(), msg.getContent(),
                attachment == null || parser == null ? null : parser.parse(attachment.toJson(true)));
        new Handler(Looper.getMainLooper()).post(() -> MsgServiceObserve.deliver(Collections.singletonList(received)));
    }

    /** The messages of the one-to-one session with account, oldest first (the stand-in's own query). */
    public List<IMMessage> queryMessageList(String account) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage msg : history) {
            if (msg.getSessionId().equals(account)) {
                list.add(msg);
            }
        }
        return list;
    }

    /** The newest message of each conversation, newest first (the stand-in's own query). */
    public List<IMMessage> queryLastMessages() {
        Map<String, IMMessage> last = new LinkedHashMap<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!last.containsKey(history.get(i).getSessionId())) {
                last.put(history.get(i).getSessionId(), history.get(i));
            }
        }
        return new ArrayList<>(last.values());
    }
}
