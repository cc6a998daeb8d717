/*
 * Picks one of three chat row layouts for each row from its position alone, cycling through time,
 * left and right rows. The row count is the size of items.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class MultiTypeAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * getItemViewType returns these three values and onCreateViewHolder switches on them. A type
     * outside them leaves the holder null.
     */
    private var typeHeader = 0
    private val typeItem = 1
    private val typeFooter = 2

    val items = ArrayList<Error>()

    override fun onBindViewHolder(holder: BaseViewHolder?, position: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
        var holder: BaseViewHolder? = null
        if (viewType == typeHeader) {
            val view = View.inflate(parent?.context, ChatTimeViewHolder.getLayoutRes(), null)
            holder = ChatTimeViewHolder(view)
        } else if (viewType == typeItem) {
            val view = View.inflate(parent?.context, LeftChatViewHolder.getLayoutRes(), null)
            holder = LeftChatViewHolder(view)
        } else if (viewType == typeFooter) {
            val view = View.inflate(parent?.context, RightChatViewHolder.getLayoutRes(), null)
            holder = RightChatViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Row types repeat every three positions. Position 4 gives 4 % 3 = 1, a LeftChatViewHolder
        // row, and position 6 gives 0, a ChatTimeViewHolder row. For non-negative positions the
        // else branch is never reached.
        val mod = position % 3
        return when (mod) {
            0 -> typeHeader
            1 -> typeItem
            2 -> typeFooter
            else -> super.getItemViewType(position)
        }
    }
}
