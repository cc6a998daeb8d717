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
        requireView().findViewById<ProfileTabView>(ViewIds.clean).setOnClickListener { showClearCacheDialog() }
        requireView().findViewById<ProfileTabView>(ViewIds.logout).setOnClickListener { showLogoutDialog() }
        requireView().findViewById<ProfileTabView>(ViewIds.report).setOnClickListener { openFeedback() }
        requireView().findViewById<ProfileTabView>(R.id.about).setTabName("" + AppInfo.appName)

        requireView().findViewById<ProfileTabView>(ViewIds.about).setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(ViewIds.follow).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            intent.putExtra("type", "1")
            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(ViewIds.fans).setOnClickListener {
            val intent = Intent(context, RelationActivity::class.java)
            intent.putExtra("type", "2")
            startActivity(intent)
        }
    }

    override fun bindUserInfo(userInfo: UserInfo) {
        requireView().findViewById<RelativeLayout>(ViewIds.container).setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)

            intent.putExtra("uid", userInfo.uid)

            startActivity(intent)
        }
        requireView().findViewById<ProfileTabView>(ViewIds.contact).setOnClickListener {
            NimUIKit.startP2PSession(activity, "support_account")
        }
        requireView().findViewById<TextView>(ViewIds.charge).setOnClickListener {
            val intent = Intent(context, ChargeAccountActivity::class.java)
            intent.putExtra("balance", userInfo.balance)

            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.balance).text = "" + formatCacheSize(userInfo.balance / 100f)

        requireView().findViewById<TextView>(R.id.charge).background.colorFilter = ColorFilterFactory.createColorFilter("")
        requireView().findViewById<TextView>(R.id.constellation).background.colorFilter = ColorFilterFactory.createColorFilter("")

        if (userInfo.picList != null && userInfo.picList!!.isNotEmpty()) {
            Picasso.with(context)
                    .load(userInfo.picList!![0].image)
                    .into(requireView().findViewById<ImageView>(ViewIds.avatar))
        }
        requireView().findViewById<TextView>(ViewIds.name).text = userInfo.name
        requireView().findViewById<TextView>(ViewIds.desc).text = userInfo.description
        requireView().findViewById<ImageView>(ViewIds.vip).visibility = if (userInfo.isCharge == 1) View.VISIBLE else View.GONE

        if (!TextUtils.isEmpty(userInfo.age)) {
            requireView().findViewById<TextView>(ViewIds.age).text = userInfo.age
            requireView().findViewById<TextView>(ViewIds.age).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.age).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(userInfo.constellation)) {
            requireView().findViewById<TextView>(ViewIds.constellation).text = userInfo.constellation
            requireView().findViewById<TextView>(ViewIds.constellation).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.constellation).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.follow_num).text = userInfo.followNum
        requireView().findViewById<TextView>(ViewIds.fans_num).text = userInfo.followedNum

    }

}
