package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK's IWXAPI, playing the WeChat app in-process: a sign-in request is
 * answered the way WeChat answers it, by starting the app's &lt;package&gt;.wxapi.WXEntryActivity
 * with a response that carries a fresh auth code; a share is written to android.util.Log (tag
 * "WXAPI").
 */
public class IWXAPI {
    private static final String EXTRA_RESP = "wxapi_resp";
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        Log.i("WXAPI", "registered " + appId);
        return true;
    }

    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.transaction = req.transaction;
            resp.state = ((SendAuth.Req) req).state;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            String pkg = context.getPackageName();
            context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtra(EXTRA_RESP, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            Log.i("WXAPI", "share to scene " + share.scene + ": " + share.message.title + " "
                    + share.message.description + " " + share.message.mediaObject.webpageUrl);
        }
        // Always true here; the WeChat SDK returns false when the request cannot be sent.
        return true;
    }

    /** Hands the response WeChat put into the intent to the handler; false when there is none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Object resp = intent.getSerializableExtra(EXTRA_RESP);
        if (!(resp instanceof BaseResp)) return false;
        handler.onResp((BaseResp) resp);
        return true;
    }
}
