/*
 * Renders one square picture cell, loads its image with Picasso, shows the add marker when the
 * picture asks for it and passes taps on to a listener.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Picture

class PictureViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
	private val context: Context = itemView.context
	private val pictureView: ImageView = itemView.findViewById<View>(R.id.picture) as ImageView
	private val addButton: ImageView = itemView.findViewById<View>(R.id.add_btn) as ImageView
	var listener: PictureClickListener? = null

	companion object {
		val layoutId = R.layout.view_picture
	}

	fun bind(picture: Picture) {
		// Cells are a third of the screen width: on a 1080-pixel-wide screen the image is resized
		// to 360 by 360 and center-cropped.
		var itemWidth = DisplayUtils.getScreenWidth(context) / 3

		// An empty image path skips loading.
		if (!TextUtils.isEmpty(picture!!.image)) {
			Picasso.with(itemView.context)
					.load(picture.image)
					.resize(itemWidth, itemWidth)
					.centerCrop()
					.into(pictureView)
		}

		if (picture!!.needShowAdd) {
			addButton.visibility = View.VISIBLE
		} else {
			addButton.visibility = View.GONE
		}

		// The listener is read at tap time, so one set after bind still receives the click.
		itemView.setOnClickListener {
			if (listener != null) {
				listener!!.onPictureClick(picture!!)
			}
		}
	}
}
