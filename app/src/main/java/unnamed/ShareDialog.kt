/*
 * Shows a full-screen, focusable popup at the bottom of the activity's window with two share
 * targets. Tapping either target builds share details for its channel, hands them to
 * WeChatShareHelper and closes the popup. A tap anywhere else on the content closes it too.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.telbenex.main.R
import com.telbenex.main.common.models.ShareChannel
import com.telbenex.main.common.models.ShareInfo

class ShareDialog {

    fun show(activity: Activity) {
        val contentView = View.inflate(activity, R.layout.view_share_popup_window, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true)

        contentView.findViewById<View>(R.id.wechat_moment_share).setOnClickListener {
            val shareInfo = buildShareInfo(ShareChannel.WECHAT_MOMENT)
            WeChatShareHelper().share(activity, shareInfo)
            popupWindow.dismiss()
        }

        contentView.findViewById<View>(R.id.wechat_share).setOnClickListener {
            val shareInfo = buildShareInfo(ShareChannel.WECHAT)
            WeChatShareHelper().share(activity, shareInfo)
            popupWindow.dismiss()
        }

        // Clicks not taken by the two targets reach the root view, which therefore works as a
        // dismiss area.
        contentView.setOnClickListener {
            popupWindow.dismiss()
        }

        popupWindow.setTouchable(true)

        popupWindow.setOutsideTouchable(true)

        // 设置此参数获得焦点
        contentView.setFocusableInTouchMode(true)
        contentView.setFocusable(true)

        // Any exception from showing the popup is printed and not rethrown, so show never fails
        // from this call.
        try {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Every share uses the same fixed link, title and description; only the channel passed in
     * differs.
     */
    private fun buildShareInfo(channel: ShareChannel): ShareInfo {
        return ShareInfo(
                "http://a.app.qq.com/o/simple.jsp?pkgname=com.telbenex.main",
                "【${AppInfo.appName}】一只手玩的私密社交软件",
                "一只手玩的私密社交软件",
                "",
                channel)
    }

}
