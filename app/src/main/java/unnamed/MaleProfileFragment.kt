/*
 * Shows a user's profile screen from a UserInfo passed in the fragment arguments, and switches
 * controls by whether the profile belongs to the signed-in user. initViews reads the argument,
 * sets owner and follow visibility, wires the buttons and then calls bindUserInfo to fill the
 * text, tag, badge and carousel views. toggleFollow sends a follow request. Only when the server
 * answers with code 200 does it flip isFollow on the same UserInfo object the click listeners
 * hold, so the next tap sends the opposite request. Every view lookup assumes the fragment's view
 * exists.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telbenex.main.R
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.models.CarouselImage
import com.telbenex.main.common.views.CarouselImagesView
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.profile.views.ProfileUserInfoTabVIew
import com.telbenex.main.setting.activities.EditSettingActivity
import com.netease.nim.uikit.session.activity.P2PMessageActivity

import java.io.Serializable

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class MaleProfileFragment : ReportableFragment() {

	/**
	 * The request type follows the current local state: isFollow 0 sends "yes" to follow, and any
	 * other value sends the other variant. Example: isFollow is 0 and the server replies 200, so
	 * isFollow becomes 1 and the followed label replaces the follow button. A null or non-200
	 * response leaves both the field and the buttons unchanged.
	 */
	fun toggleFollow(userInfo: UserInfo) {
		val map = ArrayMap<String, String>()
		map.put("token", UserSession.instance.token)
		map.put("ruid", userInfo.uid)
		map.put("type", if (userInfo.isFollow == 0) "yes" else "")

		RetrofitProvider.retrofit.create(LoginService::class.java).follow(map)
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.takeUntil(viewDestroyed)
			.subscribe(object : Action1<Any?> {
				override fun call(`object`: Any?) {
					handleResponse(`object` as Response<Data>?)
				}

				fun handleResponse(response: Response<Data>?) {
					// Toggle the local follow state once the server accepted the change
					if (200 == response?.code) {
						// Any nonzero value flips to 0, not just 1.
						userInfo.isFollow = if (userInfo.isFollow == 0) 1 else 0
						setFollowVisibility(userInfo.isFollow == 1)
					}
				}
			}, FollowErrorHandler)
	}

	private object FollowErrorHandler : Action1<Throwable> {

		override fun call(data: Throwable?) {
			handleError(data)
		}

		private fun handleError(error: Throwable?) {
		}
	}

	/**
	 * Handed to the base class through getLayoutId.
	 */
	private val layoutId: Int = R.layout.fragment_male_info

	override fun getLayoutId(): Int {
		return layoutId
	}

	/**
	 * Your own profile shows only the edit button; another user's profile shows video chat and
	 * report instead.
	 */
	private fun setOwnerVisibility(isOwn: Boolean) {
		view!!.findViewById<TextView>(R.id.edit).visibility = if (isOwn) View.VISIBLE else View.GONE
		view!!.findViewById<TextView>(R.id.video_chat_tab).visibility = if (isOwn) View.GONE else View.VISIBLE
		view!!.findViewById<ImageView>(R.id.report).visibility = if (isOwn) View.GONE else View.VISIBLE
	}

	/**
	 * Keeps exactly one of follow and followed visible.
	 */
	private fun setFollowVisibility(isFollow: Boolean) {
		view!!.findViewById<TextView>(R.id.follow).visibility = if (isFollow) View.GONE else View.VISIBLE
		view!!.findViewById<TextView>(R.id.followed).visibility = if (isFollow) View.VISIBLE else View.GONE
	}

	override fun initViews() {
		// Requires a Serializable UserInfo under "userInfo" in the arguments; a missing bundle or
		// key throws here.
		val userInfo = arguments!!.getSerializable("userInfo") as UserInfo
		val isMine = (userInfo.uid == UserSession.instance.userId)
		setOwnerVisibility(isMine)
		// On your own profile the follow buttons keep their layout visibility.
		if (!isMine) {
			setFollowVisibility(userInfo.isFollow == 1)
		}

		view!!.findViewById<TextView>(R.id.video_chat_tab).setOnClickListener {
			val intent = Intent(context, P2PMessageActivity::class.java)
			intent.putExtra("account", userInfo.imId)
			startActivity(intent)
		}

		view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
			(context as Activity).onBackPressed()
		}

		view!!.findViewById<ImageView>(R.id.report).setOnClickListener {
			showReportSheet(userInfo.uid)
		}

		view!!.findViewById<TextView>(R.id.edit).setOnClickListener {
			val intent = Intent(context, EditSettingActivity::class.java)
			intent.putExtra("userInfo", userInfo as Serializable)
			startActivity(intent)
		}

		// Both buttons share toggleFollow, which decides between follow and unfollow from
		// userInfo.isFollow, not from which button was tapped.
		view!!.findViewById<TextView>(R.id.follow).setOnClickListener {
			toggleFollow(userInfo)
		}

		view!!.findViewById<TextView>(R.id.followed).setOnClickListener {
			toggleFollow(userInfo)
		}

		bindUserInfo(userInfo)
	}

	/**
	 * A null info blanks name, age and description. The optional sections below keep their layout
	 * state when their field is null.
	 */
	fun bindUserInfo(info: UserInfo?) {
		view!!.findViewById<TextView>(R.id.name).text = info?.name
		view!!.findViewById<TextView>(R.id.age).text = info?.age
		view!!.findViewById<TextView>(R.id.desc).text = info?.description

		view!!.findViewById<ProfileUserInfoTabVIew>(R.id.profession).setTabValue(info?.profession)
		view!!.findViewById<ProfileUserInfoTabVIew>(R.id.hometown).setTabValue(info?.hometown)
		view!!.findViewById<ProfileUserInfoTabVIew>(R.id.residence).setTabValue(info?.residence)
		// The VIP badge shows only when isCharge is exactly 1; null or any other value hides it.
		view!!.findViewById<ImageView>(R.id.vip).visibility = when (info?.isCharge) {
			1 -> View.VISIBLE
			else -> View.GONE
		}

		if (info?.constellation != null) {
			view!!.findViewById<TextView>(R.id.constellation).text = info.constellation
			view!!.findViewById<TextView>(R.id.constellation).visibility = View.VISIBLE
			view!!.findViewById<TextView>(R.id.constellation).background.colorFilter = ColorFilterFactory.createColorFilter("")
		}

		// The age text was already set above; this block also makes the age view visible and tints
		// its background.
		if (info?.age != null) {
			view!!.findViewById<TextView>(R.id.age).text = info.age
			view!!.findViewById<TextView>(R.id.age).visibility = View.VISIBLE
			view!!.findViewById<TextView>(R.id.age).background.colorFilter = ColorFilterFactory.createColorFilter("")
		}

		// Each picture becomes a CarouselImage. An empty list still reaches setImages, while a
		// null list leaves the carousel untouched.
		if (info?.picList != null) {
			var list: ArrayList<CarouselImage> = arrayListOf()
			for (picture in info?.picList!!) {
				list.add(CarouselImage(picture.image, 0))
			}
			showPictures(list)
		}
	}

	private fun showPictures(list: List<CarouselImage>) {
		view!!.findViewById<CarouselImagesView>(R.id.images).setImages(list)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
