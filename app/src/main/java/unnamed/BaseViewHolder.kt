package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Adds no state. Adapters use it as their common row type.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/**
 * Base of the list rows; a BaseViewHolder, so the adapters typed on BaseViewHolder can return it.
 */
open class BaseChatViewHolder(itemView: View) : BaseViewHolder(itemView)
