/*
 * Fills the profile screen for the current user and wires its entries to screens and dialogs.
 * bindClickListeners sets up the handlers that need no user data (clear cache, logout, feedback,
 * about and the two relation lists). bindUserInfo writes one UserInfo into the header, balance and
 * counters, and attaches the handlers that carry its uid or balance. Each bindUserInfo call
 * replaces the listeners it set before, so they refer to the most recent UserInfo. Both methods
 * look views up through requireView, which throws if the fragment has no view, so they must run
 * only while the view exists.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telbenex.main.R
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.follow.activities.RelationActivity
import com.telbenex.main.main.views.ProfileTabView
import com.telbenex.main.money.activities.ChargeAccountActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.setting.activities.AboutActivity
import com.netease.nim.uikit.NimUIKit

class MineFragment : BaseMineFragment() {
    override fun getLayoutId() = R.layout.fragment_mine_male


    override fun bindClickListeners() {
        requireView().findViewById<ProfileTabView>(R.id.clean).setOnClickListener { showClearCacheDialog() }
        requireView().findViewById<ProfileTabView>(R.id.logout).setOnClickListener { showLogoutDialog() }
        requireView().findViewById<ProfileTabView>(R.id.report).setOnClickListener { openFeedback() }
        // The about entry's label is replaced with the app name before its click handler is
        // attached.
        requireView().findViewById<ProfileTabView>(R.id.about).setTabName("" + AppInfo.appName)

        requireView().findViewById<ProfileTabView>(R.id.about).setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(R.id.follow).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            // RelationActivity gets type "1" from the follow entry and "2" from the fans entry.
            intent.putExtra("type", "1")
            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(R.id.fans).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            intent.putExtra("type", "2")
            startActivity(intent)
        }
    }

    override fun bindUserInfo(userInfo: UserInfo) {
        requireView().findViewById<RelativeLayout>(R.id.container).setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)

            // The uid comes from the UserInfo captured when this listener was created, not from
            // any later binding.
            intent.putExtra("uid", userInfo.uid)

            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(R.id.contact).setOnClickListener {
            NimUIKit.startP2PSession(activity, "support_account")
        }
        requireView().findViewById<TextView>(R.id.charge).setOnClickListener {
            val intent = Intent(context, ChargeAccountActivity::class.java)
            // The charge screen receives the raw balance, while the balance label below shows it
            // divided by 100.
            intent.putExtra("balance", userInfo.balance)

            startActivity(intent)
        }
        // Divides by 100f before formatting, so a balance of 1250 reaches formatCacheSize as 12.5.
        requireView().findViewById<TextView>(R.id.balance).text = "" + formatCacheSize(userInfo.balance / 100f)

        requireView().findViewById<TextView>(R.id.charge).background.colorFilter = ColorFilterFactory.createColorFilter("")
        requireView().findViewById<TextView>(R.id.constellation).background.colorFilter = ColorFilterFactory.createColorFilter("")

        // Only the first picture is used as the avatar; with a null or empty list the image view
        // keeps whatever it showed before.
        if (userInfo.picList != null && userInfo.picList!!.isNotEmpty()) {
            Picasso.with(context)
                    .load(userInfo.picList!![0].image)
                    .into(requireView().findViewById<ImageView>(R.id.avatar))
        }
        requireView().findViewById<TextView>(R.id.name).text = userInfo.name
        requireView().findViewById<TextView>(R.id.desc).text = userInfo.description
        // The vip badge is shown only when isCharge equals 1; any other value removes it from the
        // layout.
        requireView().findViewById<ImageView>(R.id.vip).visibility = if (userInfo.isCharge == 1) View.VISIBLE else View.GONE

        // TextUtils.isEmpty is true for null as well as an empty string, so a missing age hides
        // the label instead of showing blank text.
        if (!TextUtils.isEmpty(userInfo.age)) {
            requireView().findViewById<TextView>(R.id.age).text = userInfo.age
            requireView().findViewById<TextView>(R.id.age).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.age).visibility = View.GONE
        }
        // Same rule for constellation: text is set only when a value is present, otherwise the
        // label is removed from the layout.
        if (!TextUtils.isEmpty(userInfo.constellation)) {
            requireView().findViewById<TextView>(R.id.constellation).text = userInfo.constellation
            requireView().findViewById<TextView>(R.id.constellation).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.constellation).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.follow_num).text = userInfo.followNum
        requireView().findViewById<TextView>(R.id.fans_num).text = userInfo.followedNum

    }

}
