/*
 * Shares a web page link through the WeChat SDK: after checking the app is installed, it builds a
 * message with the link, title, description and a thumbnail from a bundled image squeezed under 32
 * KB, and sends it to a chat or the timeline by share channel. The SDK client is created and
 * registered once and reused by every instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telbenex.main.R;
import com.telbenex.main.common.models.ShareChannel;
import com.telbenex.main.common.models.ShareInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShareHelper {

    private SendMessageToWX.Req request;
    private static IWXAPI api;

    private static String buildTransactionId() {
        return "" + String.valueOf(System.currentTimeMillis());
    }

    private static void ensureApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, WechatKeys.getWechatAppId(), true);
            api.registerApp(WechatKeys.getWechatAppId());
        }
    }

    public void share(Context context, ShareInfo shareInfo) {
        // Without the app installed it only shows a short toast and sends nothing.
        if (!AppUtils.isWeChatInstalled(context)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        ensureApi(context);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_share_default);
        //初始化 WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getUrl();
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = shareInfo.getDescription();
        msg.title = shareInfo.getTitle();
        // The bitmap is recycled just after this call, so the compressor is told not to recycle it
        // too.
        msg.thumbData = BitmapCompressor.compressToLimit(thumb, false, 32 * 1024);
        if (thumb != null)
            thumb.recycle();
        //构造一个Req
        request = new SendMessageToWX.Req();

      if (msg.thumbData != null && msg.thumbData.length > 32 * 1024) {
          Crashlytics.logException(new Exception("weixin_share over size"));
      }
        // Only the WECHAT channel goes to a chat; every other channel posts to the timeline.
        request.scene = shareInfo.getChannel() == ShareChannel.WECHAT ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        request.transaction = buildTransactionId();
        request.message = msg;
        api.sendReq(request);
    }
}
