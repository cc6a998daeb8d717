/*
 * Binds one call record row: name, round avatar, call duration when the call was connected, and
 * the call time formatted by TimeUtil. A tap opens the caller's profile by uid, and a long press
 * hands the record to the listener set on the holder. formatDuration and padZero turn telTime into
 * mm:ss or hh:mm:ss text.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telbenex.main.R
import com.telbenex.main.common.dtos.VideoRecord
import com.telbenex.main.profile.activities.UserProfileActivity
import com.netease.nim.uikit.common.util.sys.TimeUtil

class VideoRecordViewHolder(itemView: View) : BaseChatViewHolder(itemView) {

    val context: Context
    private val avatar: ImageView
    private val name: TextView
    private val content: TextView
    private val time: TextView

    var listener: VideoRecordLongClickCallback? = null

    init {

        context = itemView.context
        avatar = itemView.findViewById<ImageView>(R.id.avatar) as ImageView
        name = itemView.findViewById<TextView>(R.id.name) as TextView
        content = itemView.findViewById<TextView>(R.id.content) as TextView
        time = itemView.findViewById<TextView>(R.id.time) as TextView
    }

    fun bind(videoRecord: VideoRecord) {
        if (videoRecord != null) {
            name.text = videoRecord.name
            if (!TextUtils.isEmpty(videoRecord.avatar)) {
                // The gray color shows while the image loads and if it fails, matching the gray
                // used when there is no avatar.
                Picasso.with(context).load(videoRecord.avatar).placeholder(R.color.gray7).error(R.color.gray7).transform(CircleCropTransform()).into(avatar)
            } else {
                // A recycled row drops the last record's avatar, loaded or still loading.
                Picasso.with(context).cancelRequest(avatar)
                avatar.setImageResource(R.color.gray7)
            }
            if (videoRecord.isConnected == 0) {
                content.text = ""
            }
            // A connected call with telTime 0 or less, or an isConnected other than 0 or 1, sets
            // no content text here.
            if (videoRecord.isConnected == 1 && videoRecord.telTime > 0) {
                content.text = "" + formatDuration(videoRecord.telTime)
            }
            time.text = TimeUtil.getTimeShowString(videoRecord.callTime * 1000, true)

            this.itemView.setOnClickListener {
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("uid", videoRecord.uid)
                context.startActivity(intent)
            }

            this.itemView.setOnLongClickListener {
                // The listener is read when the press happens, not at bind time, so it can be set
                // after binding; returning true consumes the press so the tap listener does not
                // also fire.
                if (listener != null) {
                    listener!!.onLongClick(videoRecord)
                }
                true
            }
        }
    }

    /**
     * Hours are written only when nonzero: 125 gives 02:05, and 3725 gives s 5, then 62 minutes, m
     * 2, h 1, so 01:02:05.
     */
    private fun formatDuration(duration: Long): String {
        var duration = duration
        val s = duration % 60
        duration /= (60)
        val m = duration % 60
        val h = duration / 60
        val sb = StringBuilder()
        if (h != 0L) {
            sb.append(padZero(h))
            sb.append(":")
        }
        sb.append(padZero(m)).append(":").append(padZero(s))
        return sb.toString()
    }

    /**
     * Values under 10 get a leading zero, so 7 becomes 07 and 12 stays 12.
     */
    private fun padZero(time: Long): String {
        return if (time < 10) "0$time" else "" + time

    }

    companion object {

        private var layoutId = R.layout.view_chat

        fun getLayoutId(): Int {
            return layoutId
        }
    }
}
