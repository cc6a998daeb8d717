/*
 * Binds a video entry into a list item, showing the name, like count, a cropped cover and a
 * circular avatar. The cover is sized once per holder from the screen width. Each bind installs
 * fresh click listeners: tapping the item opens PlayVideoActivity with the video's id, and tapping
 * the avatar opens UserProfileActivity with its uid.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Video
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.video.activities.PlayVideoActivity

class VideoViewHolder(itemView: View) : BaseChatViewHolder(itemView) {

    val context = itemView.context;
    private val avatarView = itemView.findViewById(R.id.avatar) as ImageView
    private val backgroundView = itemView.findViewById(R.id.bg) as ImageView
    private val nameView = itemView.findViewById(R.id.name) as TextView
    private val likeView = itemView.findViewById(R.id.like) as TextView

    /**
     * The cover is half the screen width, with a height of 1.4 times that width. For example, a
     * 1080 px screen gives 540 by 756.
     */
    private val imageWidth: Int = DisplayUtils.getScreenWidth(context) / 2
    private val imageHeight: Int = (imageWidth * 1.4f).toInt()

    companion object {
        // This is the item layout that the list inflates for this holder type.
        private var layoutId = R.layout.view_main

        fun getLayoutId(): Int {
            return layoutId
        }
    }

    fun bind(video: Video) {
        nameView.setText(video.name)
        likeView.setText("${video.likeNum}")

        // With an empty cover URL, no load is made and the view keeps whatever image it last
        // showed.
        if (!TextUtils.isEmpty(video.coverUrl)) {
            Picasso.with(context)
                    .load(video.coverUrl)
                    .resize(imageWidth, imageHeight)
                    .centerCrop()
                    .into(backgroundView)
        }

        // The avatar is cropped to a circle by CircleCropTransform, with no resize.
        if (!TextUtils.isEmpty(video.avatar)) {
            Picasso.with(context)
                    .load(video.avatar)
                    .transform(CircleCropTransform())
                    .into(avatarView)
        }

        // The listeners are replaced on every bind, so a recycled holder always opens the video it
        // currently shows.
        itemView.setOnClickListener {
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtra("vid", video.videoId)
            context.startActivity(intent)
        }

        avatarView.setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("uid", video.uid)
            context.startActivity(intent)
        }
    }
}
