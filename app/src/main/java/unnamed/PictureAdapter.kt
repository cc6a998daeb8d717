/*
 * Feeds a RecyclerView with picture cells. It keeps its own copy of the Picture list, inflates a
 * PictureViewHolder per cell and, on every bind, hands the holder its picture and the current
 * click listener.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.telbenex.main.common.dtos.Picture

class PictureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private val pictures = ArrayList<Picture>()
	private var listener: PictureClickListener? = null

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because createHolder is the only source of holders.
		bindHolder(holder as PictureViewHolder, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
		return createHolder(parent, viewType)
	}

	override fun getItemCount(): Int {
		return pictures.size
	}

	fun createHolder(parent: ViewGroup?, viewType: Int): PictureViewHolder {
		val view = View.inflate(parent?.context, PictureViewHolder.Companion.layoutId, null)
		val holder = PictureViewHolder(view)
		return holder
	}

	/**
	 * Reassigning the listener on every bind keeps recycled holders pointing at the latest
	 * listener.
	 */
	fun bindHolder(holder: PictureViewHolder?, position: Int) {
		if (holder != null) {
			val picture = pictures!!.get(position)
			holder.bind(picture)
		}

		if (holder != null) {
			holder.listener = listener
		}
	}

	/**
	 * Copies the items, so later changes to picList do not affect the adapter.
	 */
	fun setPictures(picList: ArrayList<Picture>) {
		pictures.clear()
		pictures.addAll(picList)
	}

	fun setListener(listener: PictureClickListener) {
		this.listener = listener
	}
}
