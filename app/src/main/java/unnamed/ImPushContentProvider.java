/*
 * Builds the text and extra data of the push notification the IM SDK sends with an outgoing
 * message. The text uses the current account's cached nickname: messages with content are sent as
 * is, prefixed by the name in team chats, and other kinds use a per-type template filled with the
 * name. The payload carries the session type and, for one-to-one chats, the sender's account.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.nim.uikit.CustomPushContentProvider;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

public class ImPushContentProvider implements CustomPushContentProvider {
    @Override
    public String getPushContent(IMMessage message) {
        return buildUserContent(message);
    }

    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        return buildPayload(message);
    }

    private String buildUserContent(IMMessage msg) {
        String content = null;
        if (msg != null) {
            // Reads the current account's nickname from the local cache; on a miss it requests a
            // remote fetch with no callback and uses an empty name for this message.
            NimUserInfo nickInfo = NimUserInfoCache.getInstance().getUserInfo(AccountIds.getAccountId());
            if (nickInfo == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(AccountIds.getAccountId(), null);
            }

            String name = nickInfo == null ? "" : nickInfo.getName();
            content = formatContent(name, msg);
        }
        return content;
    }

    private Map<String, Object> buildPayload(IMMessage msg) {
        Map<String, Object> payload = null;
        if (msg != null) {
            payload = new HashMap<>();
            payload.put("sessionType", msg.getSessionType().getValue());
            if (msg.getSessionType() == SessionTypeEnum.P2P) {
                payload.put("sessionID", msg.getFromAccount());
            }
        }
        return payload;
    }




    private String formatContent(String name, IMMessage msg) {
        String content = null;
        if (msg == null) {
        } else if (msg.getMsgType() == MsgTypeEnum.text || !TextUtils.isEmpty(msg.getContent())) {
            if (msg.getSessionType() == SessionTypeEnum.Team) {
                content = name + ": " + msg.getContent();
            } else {
                content = msg.getContent();
            }
        } else {
            // String.format fills the name into the chosen template; a template without a format
            // specifier just ignores the extra argument.
            final MessageTemplates messageTemplates = new MessageTemplates();
            switch (msg.getMsgType()) {
                case image:
                    content = String.format(messageTemplates.imageTemplate, name);
                    break;
                case audio:
                    content = String.format(messageTemplates.audioTemplate, name);
                    break;
                case video:
                    content = String.format(messageTemplates.videoTemplate, name);
                    break;
                case file:
                    content = String.format(messageTemplates.fileTemplate, name);
                    break;
                case location:
                    content = String.format(messageTemplates.locationTemplate, name);
                    break;
                case custom:
                    content = String.format(messageTemplates.customTemplate, name);
                    break;
                case avchat:
                    content = String.format(messageTemplates.avchatTemplate, name);
                    break;
                default:
                    content = String.format(messageTemplates.defaultTemplate, name);
                    break;
            }
        }

        return content;
    }
}
