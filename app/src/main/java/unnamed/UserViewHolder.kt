/*
 * Fills a user row with name, description and a circle-cropped avatar. A tap on the row opens
 * UserProfileActivity for that user's uid.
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
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.profile.activities.UserProfileActivity

class UserViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Taken from the row view, so the profile screen starts from whatever context inflated the
     * list.
     */
    val context : Context = itemView.context
    private val avatarView : ImageView = itemView.findViewById(R.id.avatar)
    private val nameView : TextView = itemView.findViewById(R.id.name)
    private val contentView : TextView = itemView.findViewById(R.id.content)

    fun bind(userInfo: UserInfo) {
        nameView.text = userInfo.name
        contentView.text = userInfo.description

        // No load starts for an empty avatar, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            Picasso.with(context).load(userInfo.avatar).transform(CircleCropTransform()).into(avatarView)
        }

        // A new listener is set on every bind and captures the user just bound, so a recycled row
        // opens the profile of its current user.
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("uid", userInfo.uid)
                context.startActivity(intent)
            }
        })
    }

    /**
     * Adapters read the layout here before building the holder. The constructor's findViewById
     * calls need avatar, name and content to exist in that layout.
     */
    companion object {
        private val layoutId = R.layout.view_relation
        fun getLayoutId(): Int {
            return layoutId
        }
    }
}
