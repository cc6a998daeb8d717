/*
 * Renders one tag cell with its name and a selected icon, and passes taps on to a listener.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Tag

class TagViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
	private val nameView: TextView = itemView.findViewById<View>(R.id.tag_name) as TextView
	private val selectedIcon: ImageView = itemView.findViewById<View>(R.id.is_selected) as ImageView
	var listener: TagClickListener? = null

	companion object {
		val layoutId = R.layout.view_tag_select
	}

	fun bind(tag: Tag) {
		nameView.text = tag!!.name
		// Only displays isSelected; nothing here changes the flag.
		if (tag!!.isSelected) {
			selectedIcon.visibility = View.VISIBLE
		} else {
			selectedIcon.visibility = View.GONE
		}

		// The listener is read at tap time, so the adapter can assign it after bind.
		itemView.setOnClickListener {
			if (listener != null) {
				listener!!.onTagClick(tag)
			}
		}
	}

}
