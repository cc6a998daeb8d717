package unnamed

import android.view.View
import com.telbenex.main.R

/** Time row of the chat list. */
class ChatTimeViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Kept on the companion so the layout is known before any holder exists.
     */
    companion object {
        fun getLayoutRes(): Int = R.layout.view_chat_time
    }
}

/** Message row of the peer, on the left. */
class LeftChatViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Left and right rows differ only in the layout they return.
     */
    companion object {
        fun getLayoutRes(): Int = R.layout.view_chat_left
    }
}

/** Own message row, on the right. */
class RightChatViewHolder(itemView: View) : BaseViewHolder(itemView) {
    companion object {
        fun getLayoutRes(): Int = R.layout.view_chat_right
    }
}
