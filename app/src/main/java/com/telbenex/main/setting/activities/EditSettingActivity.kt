/*
 * Lets a user edit a profile received as a serialized UserInfo and sends it to the server. Each
 * tab shows one field, and edits from pickers or child activities are written straight into the
 * in-memory userInfo. A grid of six picture slots is built from the activity's own pictures list.
 * Adding or replacing a slot opens the image picker, and a bitmap that later arrives by EventBus
 * is uploaded and applied according to pictureAction. Nothing reaches the server until a long
 * press on the header calls saveUserInfo; going back without saving asks whether to drop the
 * edits.
 */
package com.telbenex.main.setting.activities

import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Image
import com.telbenex.main.common.dtos.Picture
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Tag
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.models.UpdateUserInfo
import com.telbenex.main.common.views.BaseRecyclerView
import com.telbenex.main.common.views.CommonHeaderView
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.photo.activities.ClipPhotoActivity
import com.telbenex.main.setting.views.EditTabView
import kotlinx.android.synthetic.main.activity_edit_setting.*
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import rx.schedulers.Schedulers
import unnamed.RetrofitProvider
import unnamed.BitmapEvent
import unnamed.CityData
import unnamed.ColorFilterFactory
import unnamed.ItemClickListener
import unnamed.PictureAdapter
import unnamed.PictureClickListener
import unnamed.GridSpacingDecoration
import unnamed.UserInfoUpdateEvent
import unnamed.UserSession
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.android.schedulers.AndroidSchedulers
import unnamed.ActionSheet
import unnamed.DatePicker
import unnamed.OptionPicker

/**
 * The activity is its own picture-grid listener and action-sheet callback, so the grid and the
 * sheet both report back into the shared fields pictures, selectedPicture and pictureAction.
 */
class EditSettingActivity : BaseActivity(), PictureClickListener, ActionSheet.Callback {


    /**
     * These codes tell the three child editors apart in onActivityResult, so they must differ from
     * each other and from getRequestCode(), because the when there takes the first branch that
     * matches.
     */
    val nameRequestCode = 1
    val descRequestCode = 2
    val tagsRequestCode = 3

    override fun initViews() {
        // The launching intent must carry a UserInfo under "userInfo"; if the extra is missing,
        // this non-nullable cast throws.
        userInfo = intent.getSerializableExtra("userInfo") as UserInfo
        adapter = PictureAdapter()
        userInfo?.picList?.let {
            val list = it

            // The picture references go into the activity's own list, so adds, removals and
            // replacements change only that list until saveUserInfo sends it.
            pictures.clear()
            pictures.addAll(list)
        }

        image_list.setAdapter(adapter)
        image_list.setLayoutManager(GridLayoutManager(this, 3))
        image_list.addItemDecoration(GridSpacingDecoration(this))

        adapter?.setListener(this)
        refreshImageList()
        bindUserInfo()

        // The guard keeps a repeated initViews call from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun refreshImageList() {
        // Every change to pictures ends here, and the grid is rebuilt as a fresh six-slot list.
        adapter?.setPictures(buildDisplayPictures())
        adapter?.notifyDataSetChanged()
    }

    private fun bindUserInfo() {
        name_tab.setTabContent(userInfo?.name)
        birth_day_tab.setTabContent(userInfo?.birthday)
        profession_tab.setTabContent(userInfo?.profession)
        hometown_tab.setTabContent(userInfo?.hometown)
        residence_tab.setTabContent(userInfo?.residence)
        description_tab.setTabContent(userInfo?.description)

        // The tags tab is hidden only when gender equals 1; any other value, including null, shows
        // it.
        tags_tab.visibility = if(userInfo?.gender == 1) View.GONE else View.VISIBLE
        showTags(userInfo?.tagList)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Name and description are edited in child activities, and their results return through
        // onActivityResult under these request codes.
        name_tab.setOnClickListener {
            val intent = Intent(this, SetNameActivity::class.java)
            intent.putExtra("name", userInfo?.name)
            startActivityForResult(intent, nameRequestCode)
        }
        birth_day_tab.setOnClickListener { showDatePicker() }
        profession_tab.setOnClickListener { showProfessionPicker() }
        hometown_tab.setOnClickListener { showAreaPicker(true) }
        residence_tab.setOnClickListener { showAreaPicker(false) }
        description_tab.setOnClickListener {
            val intent = Intent(this, SetDescriptionActivity::class.java)
            intent.putExtra("desc", userInfo?.description)
            startActivityForResult(intent, descRequestCode)
        }
        tags_tab.setOnClickListener {
            val intent = Intent(this, SetTagsActivity::class.java)
            intent.putExtra("userInfo", userInfo)
            startActivityForResult(intent, tagsRequestCode)
        }

        // A tap on the header runs the confirm-discard back flow, while a long press sends the
        // edits to the server.
        header.setClickListener(object: ItemClickListener {
            override fun onItemClick(view: View) {
                onBackPressed()
            }

            override fun onItemLongClick(view: View) {
                saveUserInfo()
            }
        })
    }

    /**
     * Each picker is created anew every time it opens, so these fields hold only the most recent
     * instance.
     */
    private var provincePicker: OptionPicker<String>? = null
    private var professionPicker: OptionPicker<String>? = null
    private var datePicker: DatePicker? = null

    private fun showProfessionPicker(){
        professionPicker = OptionPicker<String>(this)
        val list = arrayListOf<String>()
        resources.getStringArray(R.array.profession).forEach {
            list.add(it)
        }

        professionPicker?.setData(list)
        professionPicker?.setCyclic(false, false, false)
        // The picker starts on the first entry, not on the stored value.
        professionPicker?.setSelected(0, 0, 0)
        professionPicker?.setOnOptionSelectedListener(object : OptionPicker.OnOptionSelectedListener {
            override fun onOptionSelected(position1: Int, position2: Int, position3: Int) {
                // Only the first column is used. The choice stays in memory until saved.
                userInfo?.profession = list[position1]
                profession_tab.setTabContent(list[position1])
            }
        })
        professionPicker?.show()
    }

    private fun showAreaPicker(isHometown: Boolean) {
        provincePicker = OptionPicker<String>(this)
        val list = arrayListOf<String>()
        resources.getStringArray(R.array.provinces).forEach {
            list.add(it)
        }
        val cityList = CityData.getCityLists(this)

        // The city lists are indexed by province, so cityList[position1] holds the cities offered
        // for the chosen province.
        provincePicker?.setData(list, cityList, true)
        provincePicker?.setCyclic(false, false, false)
        provincePicker?.setSelected(0, 0, 0)
        provincePicker?.setOnOptionSelectedListener(object : OptionPicker.OnOptionSelectedListener {
            override fun onOptionSelected(position1: Int, position2: Int, position3: Int) {
                // The province and city are joined by one space; for example, province 2 with city
                // 0 gives "<province 2> <city 0>".
                val resultText = "${list[position1]} ${cityList[position1][position2]}"
                // One picker serves both fields, and the flag passed by the click listener chooses
                // which field is written.
                if (isHometown) {
                    userInfo?.hometown = resultText
                    hometown_tab.setTabContent(resultText)
                } else {
                    userInfo?.residence = resultText
                    residence_tab.setTabContent(resultText)
                }
            }
        })
        provincePicker?.show()
    }

    private fun showDatePicker() {
        datePicker = DatePicker(this, DatePicker.DatePickerType.YEAR_MONTH_DAY)
        datePicker?.setCyclic(false)
        datePicker?.setUseWeight(true)
        val calendar = Calendar.getInstance()
        // The range is relative to the current year Y and spans Y-60 to Y-12.
        datePicker?.setRange(calendar.get(Calendar.YEAR) - 60, calendar.get(Calendar.YEAR) - 12)

        val formatter = SimpleDateFormat("yyyy-MM-dd")
        // The picker opens on this fixed date whatever birthday is stored.
        val defaultDate = formatter.parse("1990-01-01")
        datePicker?.setSelectedDate(defaultDate)

        datePicker?.setOnDateSelectedListener(object: DatePicker.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                // The yyyy-MM-dd pattern matches the default date, so stored birthdays keep a
                // single text form.
                val formatDate = formatDate(date)
                userInfo?.birthday = formatDate
                birth_day_tab.setTabContent(formatDate)
            }
        })
        datePicker?.show()
    }

    /**
     * Zero-pads month and day, so day 5 of month 3 ends in "-03-05".
     */
    fun formatDate(date: Date):String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }


    override fun getLayoutId(): Int = R.layout.activity_edit_setting

    /**
     * Results are matched on request code only and resultCode is never checked, so a cancelled
     * child shows up only as a missing or empty extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            nameRequestCode -> {
                val name = data?.getStringExtra("name")
                // An empty or missing name keeps the old one, so the field cannot be cleared this
                // way.
                if (!TextUtils.isEmpty(name)) {
                    userInfo?.name = name
                    name_tab.setTabContent(name)
                }
            }
            descRequestCode -> {
                val desc = data?.getStringExtra("desc")
                if (!TextUtils.isEmpty(desc)) {
                    userInfo?.description = desc
                    description_tab.setTabContent(desc)
                }
            }
            tagsRequestCode -> {
                // The tags are replaced only when the extra is present. The whole list is applied,
                // and showTags redraws up to three chips.
                if (data != null && data!!.hasExtra("tags")) {
                    val tags = data?.getSerializableExtra("tags") as ArrayList<Tag>
                    userInfo?.tagList = tags
                    showTags(tags)
                }
            }
            // For the image picker's result, the content URI goes to ClipPhotoActivity as a
            // string; pictures is not touched here.
            getRequestCode() -> {
                if (data?.data != null) {
                    val intent = Intent(this, ClipPhotoActivity::class.java)
                    intent.putExtra("uri", data?.data!!.toString())
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The edit target: pickers and results change it in place, and saveUserInfo reads its fields.
     */
    var userInfo: UserInfo? = null
    private var adapter: PictureAdapter? = null
    /**
     * Holds the slot last clicked. REPLACE uses its image URL to find the entry to overwrite, and
     * delete removes it.
     */
    var selectedPicture: Picture? = null
    val pictures = mutableListOf<Picture>()// data模型
    //更新数据的行为
    var pictureAction = PictureAction.ADD


    /**
     * Rebuilds the list to send, marking the first picture type 1 and every other picture type 2.
     * For example, three pictures give types 1, 2, 2.
     */
    private fun buildUploadPictureList(): ArrayList<Picture> {
        val uploadPictures = arrayListOf<Picture>()
        pictures.forEach {
            val picture = Picture()
            if (pictures.indexOf(it) == 0) {
                picture.type = 1
            } else {
                picture.type = 2
            }
            // Uploaded pictures keep the server path in uploadImage and the full display URL in
            // image; entries with no uploadImage send image as it stands.
            picture.image = if (TextUtils.isEmpty(it.uploadImage)) it.image else it.uploadImage
            uploadPictures.add(picture)
        }
        return uploadPictures
    }

    private fun saveUserInfo() {
        // Nothing is sent when userInfo is null. The activity only closes on code 200; any other
        // code or an error leaves the user on the page with a message.
        userInfo?.let {
            // The picture list is rebuilt at save time, so every add, delete and replace so far is
            // included, together with the session token.
            val updateUserInfo = UpdateUserInfo(it.gender, it.name, it.tagList, it.profession,
                    it.birthday, it.hometown, it.description, buildUploadPictureList(), UserSession.getToken(),
                    it.residence)
            // The request runs on a new thread and the result is observed on the main thread, so
            // the toast and finish run on the UI thread.
            RetrofitProvider.retrofit.create(LoginService::class.java).updateUserInfo(updateUserInfo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: Response<Data>? ->
                        if (response?.code == 200) {
                            // UserInfoUpdateEvent is posted before finishing, so subscribers
                            // elsewhere hear of the change.
                            EventBus.getDefault().post(UserInfoUpdateEvent())
                            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show()
                        }
                    }, { _: Throwable -> Toast.makeText(this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show() })
        }
    }

    /**
     * Always returns six slots: existing pictures first, then blanks, with only the first blank
     * flagged as the add slot. Two pictures give filled slots 0 and 1, the add slot at 2 and
     * blanks at 3 to 5. With six or more pictures there is no add slot, and any beyond six are not
     * displayed.
     */
    private fun buildDisplayPictures():ArrayList<Picture> {
        val displayPictures = arrayListOf<Picture>()
        var needShowAdd = true
        for (i in 0..5) {
            if (pictures.size > i) {
                // Resetting the flag on real pictures keeps onPictureClick from treating a filled
                // slot as the add slot.
                pictures[i].needShowAdd = false
                displayPictures.add(pictures[i])
            } else {
                val picture = Picture()
                if (needShowAdd) {
                    picture.needShowAdd = true
                    needShowAdd = false
                }
                displayPictures.add(picture)
            }
        }
        return displayPictures
    }


    /**
     * The add slot opens the picker in ADD mode; a filled slot opens the sheet whose choice
     * arrives in onOtherButtonClick. Empty non-add slots ignore the click.
     */
    override fun onPictureClick(picture: Picture) {
        if (picture.needShowAdd) {
            openImagePicker()
            // The action and slot are recorded here and read later, when the upload response
            // arrives.
            pictureAction = PictureAction.ADD
            selectedPicture = picture
        } else if (!TextUtils.isEmpty(picture.image)) {
            selectedPicture = picture
            // Button indexes follow the addButtons order, 0 for delete and 1 for album, and
            // onOtherButtonClick depends on that order.
            ActionSheet.from(this, this.supportFragmentManager)
                    .setCancelButtonTitle("取消")
                    .addButtons("删除", "相册")
                    .setCancelable(true)
                    .setListener(this).show()
        }
    }

    private fun uploadImage(bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The bitmap is compressed at full JPEG quality in memory and sent as the multipart part
        // "image" named image.jpg, with the token and the type "photo" as plain-text parts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val requestBody = RequestBody
                .create(
                        MediaType.parse("image/jpg"),
                        byteArrayOutputStream.toByteArray())
        val body = MultipartBody.Part
                .createFormData("image", "image.jpg", requestBody)

        val token = RequestBody
                .create(
                        MediaType.parse("text/plain"), UserSession.getToken())
        val type = RequestBody.create(MediaType.parse("text/plain"), "photo")
        val loginService = RetrofitProvider.retrofit.create(LoginService::class.java)
        loginService.uploadImage(body, token, type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response<Image>? ->
                    if (response != null && response.code == 200) {
                        if (pictureAction == PictureAction.ADD) {
                            val picture = Picture()
                            picture.uploadImage = response.data?.image
                            // The server returns a bare path. The display URL prefixes
                            // api_base_url, and uploadImage keeps the bare path for saving.
                            picture.image = getString(R.string.api_base_url) + picture.uploadImage
                            pictures.add(picture)
                        }
                        if (pictureAction == PictureAction.REPLACE) {
                            // The entry is found by image URL, not by identity. The first match is
                            // overwritten, and if nothing matches, nothing changes.
                            pictures.firstOrNull { it.image == selectedPicture?.image }?.let {
                                it.uploadImage = response.data?.image
                                it.image = getString(R.string.api_base_url) + it.uploadImage
                            }
                        }
                        refreshImageList()
                    }
                }, { _: Throwable -> Toast.makeText(this, "图片上传失败，请稍候再试", Toast.LENGTH_SHORT).show() })
    }

    /**
     * Only the first three tags are shown, and each chip's colour depends on its position. Chips
     * beyond the list's length are not hidden here.
     */
    fun showTags(tags: List<Tag>?) {
        if (tags != null) {
            for (i in tags.indices) {
                if (i == 0) {
                    setTagView(tab_1, "#f66cba", tags[i].name)
                }
                if (i == 1) {
                    setTagView(tab_2, "#b6bfde", tags[i].name)
                }
                if (i == 2) {
                    setTagView(tab_3, "#f6b1a4", tags[i].name)
                }
            }
        }
    }

    fun setTagView(view: TextView, color: String, name: String?) {
        // An empty name leaves the chip untouched. Otherwise the chip is shown and a colour filter
        // is applied to its background drawable.
        if (!(TextUtils.isEmpty(name))) {
            view.text = name
            view.visibility = View.VISIBLE
            val drawable = view.background
            val brush = ColorFilterFactory.createColorFilter(color)
            drawable.setColorFilter(brush)
        }
    }

    override fun onBackPressed() {
        // Confirming closes without saving, and the edits held in userInfo are dropped. Any
        // exception while building the dialog is printed and the activity stays open.
        try {
            val dialog = SweetAlertDialog(this)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setTitleText("放弃对资料的修改")
            dialog.setCancelText("继续编辑")
                    .setCancelClickListener { dialog.dismiss() }
                    .setConfirmText("放弃")
                    .setConfirmClickListener {
                        dialog.dismiss()
                        finish()
                    }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Index 0 deletes. Any other index switches to REPLACE and opens the picker, so the next
     * upload overwrites the selected picture's entry.
     */
    override fun onOtherButtonClick(sheet: ActionSheet, index: Int) {
        if (index == 0) {
            selectedPicture?.let {
                // Removal shifts later pictures forward, so if the first is deleted the next one
                // becomes type 1 on save.
                pictures.remove(it)
            }
            refreshImageList()
        } else {
            pictureAction = PictureAction.REPLACE
            openImagePicker()
        }
    }

    override fun onDismiss(sheet: ActionSheet, isOpen: Boolean) {

    }

    @Subscribe
    fun onEvent(event: BitmapEvent) {
        event.bitmap?.let {
            uploadImage(it)
        }
    }

    /**
     * This pairs with the registration in initViews, so the bus stops delivering to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * uploadImage checks ADD to append a new picture and REPLACE to overwrite the selected one.
     */
    enum class PictureAction {
        ADD, REMOVE, REPLACE
    }
}
