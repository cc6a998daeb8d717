/*
 * Female-layout "mine" screen built on BaseMineFragment, filling the profile, balance, follow
 * counts and anchor-dependent sections from each UserInfo load. Static tab listeners are set once
 * in bindClickListeners. bindUserInfo reattaches the data-dependent listeners on every load, so
 * they always use the latest UserInfo. Toggling the do-not-disturb checkbox sends a quiet-mode
 * update, shows a tip when the call succeeds, and hides the tip two seconds later through a
 * main-thread Handler.
 */
package unnamed

import com.squareup.picasso.Picasso
import android.os.Handler
import android.os.Looper
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.follow.activities.RelationActivity
import com.telbenex.main.main.services.MainService
import com.telbenex.main.main.views.ProfileTabView
import com.telbenex.main.money.activities.ChargeAccountActivity
import com.telbenex.main.profile.activities.UserProfileActivity
import com.telbenex.main.setting.activities.AboutActivity
import com.telbenex.main.setting.activities.ApplyForAnchorActivity
import com.telbenex.main.setting.activities.BindAlipayActivity
import com.telbenex.main.setting.activities.WithdrawActivity
import com.netease.nim.uikit.NimUIKit

import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class FemaleMineFragment : BaseMineFragment() {

    /**
     * Layout resource returned by getLayoutId.
     */
    private val layoutRes: Int = R.layout.fragment_mine_female

    /**
     * Main-looper handler used only to schedule hiding of the disturb tip.
     */
    private val mainHandler =
        Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return layoutRes
    }

    /**
     * These listeners do not depend on user data because this runs before the first load.
     */
    override fun bindClickListeners() {
        requireView().findViewById<ProfileTabView>(R.id.report).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                openFeedback()
            }
        })

        requireView().findViewById<ProfileTabView>(R.id.clean).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                showClearCacheDialog()
            }
        })
        requireView().findViewById<ProfileTabView>(R.id.logout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                showLogoutDialog()
            }
        })

        // The about tab label is built from AppInfo.appName.
        requireView().findViewById<ProfileTabView>(R.id.about).setTabName(
            "" + AppInfo.appName)
        requireView().findViewById<ProfileTabView>(R.id.about).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, AboutActivity::class.java)
                startActivity(intent);
            }
        })
        // Follow and fans both open RelationActivity and differ only in the "type" extra, "1" for
        // follow and "2" for fans.
        requireView().findViewById<ProfileTabView>(R.id.follow).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, RelationActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
        })
        requireView().findViewById<ProfileTabView>(R.id.fans).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, RelationActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }
        })
    }

    /**
     * Called after every successful load; views are found again on each call and listeners are
     * replaced, so closures capture this call's userInfo.
     */
    override fun bindUserInfo(userInfo: UserInfo) {
        //成为主播
        if (userInfo.isAnchor == 1) {
            requireView().findViewById<ProfileTabView>(R.id.anchor).visibility = View.GONE
            requireView().findViewById<ProfileTabView>(R.id.not_disturb).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.not_disturb_message).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ProfileTabView>(R.id.anchor).visibility = View.VISIBLE
            requireView().findViewById<ProfileTabView>(R.id.not_disturb).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.not_disturb_message).visibility = View.GONE
        }
        requireView().findViewById<ProfileTabView>(R.id.anchor).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                //申请成为主播
                val intent = Intent(context, ApplyForAnchorActivity::class.java)
                startActivity(intent)
            }
        })
        //跳转到充值页面
        requireView().findViewById<TextView>(R.id.charge).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, ChargeAccountActivity::class.java)
                // The balance is passed unchanged, before the division by 100 used for display.
                intent.putExtra("balance", userInfo.balance);
                startActivity(intent)
            }
        })
        requireView().findViewById<ProfileTabView>(R.id.contact).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                NimUIKit.startP2PSession(activity, "netease_104")
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.container).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("uid", userInfo.uid)
                startActivity(intent)
            }
        })
        requireView().findViewById<TextView>(R.id.withdraw).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // If either the withdraw account or the name is empty, the user is sent to bind an
                // account first; only when both are set does the withdraw screen open with them.
                if (TextUtils.isEmpty(userInfo.withdrawAccount) || TextUtils.isEmpty(userInfo.withdrawName)) {
                    val intent = Intent(context, BindAlipayActivity::class.java)
                    intent.putExtra("type", 0);
                    startActivity(intent)
                } else {
                    val intent = Intent(context, WithdrawActivity::class.java)
                    intent.putExtra("account", userInfo.withdrawAccount)
                    intent.putExtra("name", userInfo.withdrawName)
                    intent.putExtra("type", 0);
                    startActivity(intent)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.constellation)
            .getBackground()
            .colorFilter = ColorFilterFactory.createColorFilter("")
        requireView().findViewById<TextView>(R.id.age)
            .getBackground()
            .colorFilter = ColorFilterFactory.createColorFilter("")
        // The vip badge shows only when isCharge is 1.
        requireView().findViewById<ImageView>(R.id.vip).visibility =
            if (userInfo.isCharge == 1) View.VISIBLE else View.GONE
        // Only the first picture is loaded as the avatar; a null or empty list leaves the avatar
        // as it was.
        if (userInfo.picList != null) {
            if (!userInfo.picList!!.isEmpty()) {
                Picasso.with(context)
                    .load(userInfo.picList!!.get(0).image)
                    .into(requireView().findViewById<ImageView>(R.id.avatar))
            }
        }
        requireView().findViewById<TextView>(R.id.name).text = userInfo.name
        requireView().findViewById<TextView>(R.id.desc).text = userInfo.description
        // The checkbox state is set before this call attaches its change listener. A listener from
        // an earlier bind is still attached at this point.
        requireView().findViewById<CheckBox>(R.id.not_disturb_checkbox).isChecked =
            userInfo.isQuiet == 1
        // Age and constellation are hidden when empty and shown with their text otherwise.
        if (!TextUtils.isEmpty(userInfo.age)) {
            requireView().findViewById<TextView>(R.id.age).text = userInfo.age
            requireView().findViewById<TextView>(R.id.age).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.age).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(userInfo.constellation)) {
            requireView().findViewById<TextView>(R.id.constellation).text =
                userInfo.constellation
            requireView().findViewById<TextView>(R.id.constellation).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.constellation).visibility = View.GONE
        }
        //原单位为分，换算成元单位
        requireView().findViewById<TextView>(R.id.balance).text =
            "" + formatCacheSize((userInfo.balance / 100).toFloat())
        requireView().findViewById<TextView>(R.id.earnings).text =
            "" + formatCacheSize((userInfo.income / 100).toFloat())
        // Follow and fan counts are shown as received.
        requireView().findViewById<TextView>(R.id.follow_num).text = userInfo.followNum
        requireView().findViewById<TextView>(R.id.fans_num).text = userInfo.followedNum
        requireView().findViewById<CheckBox>(R.id.not_disturb_checkbox).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    requestQuietMode(isChecked)
                }
            })
    }

    /**
     * Sends the token with "yes" when quiet mode is switched on. Only a successful delivery runs
     * the handler below; errors go to QuietUpdateErrorHandler, so the tip does not appear.
     */
    private fun requestQuietMode(quiet: Boolean) {
        val args = ArrayMap<String, String>()
        args.put("token", UserSession.instance.getToken())
        args.put("type", if (quiet) "yes" else "")
        args.put("", "android")
        args.put("version", "1.3.0")
        RetrofitProvider.retrofit.create(MainService::class.java)
            .updateQuiet(args)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Any?> {
                override fun call(o: Any?) {
                    handleQuietUpdate(o as Response<Data>?)
                }

                fun handleQuietUpdate(response: Response<Data>?) {
                    // The tip reflects the requested state, not the response; the response is not
                    // checked, so it shows even for a non-200 code.
                    if (quiet) {
                        requireView().findViewById<TextView>(R.id.disturb_tip).setText(R.string.open_disturb)
                    } else {
                        requireView().findViewById<TextView>(R.id.disturb_tip).setText(R.string.close_disturb)
                    }
                    requireView().findViewById<TextView>(R.id.disturb_tip).visibility = View.VISIBLE
                    // Pending hide callbacks are cancelled so each toggle restarts the delay;
                    // toggling at 0 ms and again at 1500 ms hides the tip at 3500 ms.
                    mainHandler.removeCallbacksAndMessages(null)
                    mainHandler.postDelayed(object : Runnable {
                        override fun run() {
                            // The view may already be gone when the tip is hidden.
                            val disturbTip = view?.findViewById<TextView>(R.id.disturb_tip)
                            if (disturbTip != null) {
                                disturbTip.visibility =
                                    View.GONE
                            }
                        }
                    }, 2000)
                }
            }, QuietUpdateErrorHandler)
    }

}
