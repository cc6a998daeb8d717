package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for NIM's message service (com.netease.nimlib.sdk.msg.MsgService). Messages are kept per
 * signed-in account (AuthService.login), in order; each message's session id is its conversation,
 * the other account. A sent message goes to its addressee's phone only, which a test plays
 * through the peer method at the end; a custom attachment arrives through the registered parser.
 */
public class MsgService {
    private final Map<String, List<IMMessage>> histories = new HashMap<>();
    private MsgAttachmentParser parser;

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    public void sendMessage(IMMessage msg, boolean resend) {
        // Resend is ignored and the message is only added to history; NIM's sendMessage returns an
        // InvocationFuture for the send.
        history().add(msg);
    }

    /** The signed-in account's messages, oldest first. */
    private List<IMMessage> history() {
        return histories.computeIfAbsent(NIMClient.getService(AuthService.class).getAccount(), account -> new ArrayList<>());
    }

    /** The messages of the one-to-one session with account, oldest first (the stand-in's own query). */
    public List<IMMessage> queryMessageList(String account) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage msg : history()) {
            if (msg.getSessionId().equals(account)) {
                list.add(msg);
            }
        }
        return list;
    }

    /** The newest message of each conversation, newest first (the stand-in's own query). */
    public List<IMMessage> queryLastMessages() {
        List<IMMessage> history = history();
        Map<String, IMMessage> last = new LinkedHashMap<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!last.containsKey(history.get(i).getSessionId())) {
                last.put(history.get(i).getSessionId(), history.get(i));
            }
        }
        return new ArrayList<>(last.values());
    }

    // The other phone, played by a test (on the main thread), as AVChatManager's peer methods.

    /**
     * A one-to-one message from account arrives, its attachment as over a wire: kept in the
     * conversation with account and handed to the observers of observeReceiveMessage.
     */
    public void peerMessage(String account, MsgTypeEnum type, String content, MsgAttachment attachment) {
        IMMessage msg = new IMMessage(account, SessionTypeEnum.P2P, account, type, content,
                attachment == null || parser == null ? null : parser.parse(attachment.toJson(true)));
        history().add(msg);
        MsgServiceObserve.deliver(Collections.singletonList(msg));
    }
}
