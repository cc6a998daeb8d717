/*
 * Renders one video cover as a square a third of the screen wide, and opens PlayVideoActivity for
 * that video when the cell is tapped.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Video
import com.telbenex.main.video.activities.PlayVideoActivity

import java.io.Serializable

class VideoCoverViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
	val context: Context = itemView.context
	private val coverView: ImageView = itemView.findViewById<View>(R.id.image) as ImageView

	companion object {
		val layoutId = R.layout.view_video_list_item
	}

	fun bind(video: Video) {
		var width = DisplayUtils.getScreenWidth(context)
		// Example: a 720-pixel-wide screen gives 240 by 240 covers, center-cropped.
		var size = width / 3
		Picasso.with(context)
				.load(video!!.coverUrl)
				.resize(size, size)
				.centerCrop()
				.into(coverView!!)

		// The video id travels to PlayVideoActivity as a Serializable extra.
		itemView.setOnClickListener {
			val intent = Intent(context, PlayVideoActivity::class.java)
			intent.putExtra("", video!!.videoId as Serializable)
			context.startActivity(intent)
		}
	}
}
