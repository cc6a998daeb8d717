/*
 * Feeds a RecyclerView with selectable tag cells from its public tags list. It creates a
 * TagViewHolder per cell and gives each bound holder its tag and the current click listener.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.telbenex.main.common.dtos.Tag

class TagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Exposed and mutable: callers fill or change it directly, and getItemCount reads its size.
	 */
	val tags = ArrayList<Tag>()
	private var listener: TagClickListener? = null

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because createHolder only builds TagViewHolder.
		bindHolder(holder as TagViewHolder, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return createHolder(parent, viewType)
	}

	fun createHolder(parent: ViewGroup?, viewType: Int): TagViewHolder {
		val view = View.inflate(parent?.context, TagViewHolder.Companion.layoutId, null)
		val holder = TagViewHolder(view)
		return holder
	}

	/**
	 * The listener is reassigned on every bind so recycled holders report to the latest one.
	 */
	fun bindHolder(holder: TagViewHolder?, position: Int) {
		if (holder != null) {
			val tag = tags[position]
			holder.bind(tag)
		}

		if (holder != null) {
			holder.listener = listener
		}
	}

	override fun getItemCount(): Int {
		return tags.size
	}

	fun setTagClickListener(tagClickListener: TagClickListener ) {
		listener = tagClickListener
	}
}
