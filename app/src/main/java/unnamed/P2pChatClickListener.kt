/*
 * Opens a private chat for one user: a tap starts P2PMessageActivity from the holder's item view
 * context, passing the user's imId as the account extra.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.telbenex.main.common.dtos.UserInfo
import com.netease.nim.uikit.session.activity.P2PMessageActivity

internal class P2pChatClickListener(private val userInfo: UserInfo
                                    , private val baseChatViewHolder: BannerListViewHolder, val layout: LinearLayout) : View.OnClickListener{

    override fun onClick(v: View){
        val intent = Intent(baseChatViewHolder.itemView.context, P2PMessageActivity::class.java)
        intent.putExtra("account", userInfo.imId)
        baseChatViewHolder.itemView.context.startActivity(intent)
    }
}
