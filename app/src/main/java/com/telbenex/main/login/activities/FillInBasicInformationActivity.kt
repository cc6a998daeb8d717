/*
 * Collects a new user's nickname, gender, hometown, birthday, avatar and code, then saves them
 * through LoginService. initViews fills in fields from a WechatUserInfo extra and wires each view
 * to a picker or an action. Each picker listener writes its choice straight into a TextView. An
 * image chosen through openImagePicker comes back in onActivityResult, where it is previewed and
 * uploaded, and the returned URL replaces avatarUrl. submitBasicInfo reads the views back and,
 * only when the four main fields are filled, sends an UpdateUserInfo and moves to MainActivity on
 * a 200 code.
 */
package com.telbenex.main.login.activities

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.telbenex.main.R
import com.telbenex.main.common.activities.BaseActivity
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Image
import com.telbenex.main.common.dtos.Picture
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Tag
import com.telbenex.main.common.models.UpdateUserInfo
import com.telbenex.main.login.services.LoginService
import com.telbenex.main.main.activities.MainActivity
import rx.schedulers.Schedulers
import unnamed.RetrofitProvider
import unnamed.CircleCropTransform
import unnamed.CityData
import unnamed.DatePicker
import com.squareup.picasso.Picasso
import okhttp3.MediaType
import okhttp3.MultipartBody
import unnamed.OptionPicker
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import unnamed.UriPathResolver
import unnamed.UserSession
import unnamed.WechatUserInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 完善基本信息页面
 */
class FillInBasicInformationActivity : BaseActivity() {
    private val layoutId = R.layout.activity_fill_in_basic_information
    private var datePicker: DatePicker? = null
    private var hometownPicker: OptionPicker<String>? = null
    private var genderPicker: OptionPicker<String>? = null
    /**
     * Image URL sent as the single picture on submit: the WeChat avatar from initUserInfo,
     * replaced by the server URL after a successful upload, and null if neither happens.
     */
    private var avatarUrl: String? = null

    override fun initViews() {
        // Runs before the listeners are set, so the WeChat values are already in the views.
        initUserInfo()

        val avatar = findViewById(R.id.avatar) as ImageView
        avatar.setOnClickListener { showAvatarChooser() }

        val gender = findViewById(R.id.gender) as TextView
        gender.setOnClickListener { setupGenderPicker() }

        val hometown = findViewById(R.id.hometown) as TextView
        hometown.setOnClickListener { setupHometownPicker() }

        val birthDay = findViewById(R.id.birth_day) as TextView
        birthDay.setOnClickListener { setupBirthDayPicker() }

        val confirm = findViewById(R.id.confirm) as TextView
        confirm.setOnClickListener { submitBasicInfo() }
    }

    private fun initUserInfo() {
        val serializable = intent.getSerializableExtra("userInfo")
        if (serializable is WechatUserInfo) {
            val nickName = findViewById(R.id.nick_name) as EditText
            nickName.setText(serializable.nickName)

            val gender = findViewById(R.id.gender) as TextView
            // Only sex "1" shows 男; any other value, null included, shows 女, which submitBasicInfo
            // later maps to code 2.
            gender.text = if ("1" == serializable.sex) "男" else "女"

            // Stored even when empty, so submit sends the WeChat avatar unless an upload replaces
            // it.
            avatarUrl = serializable.avatar
            if (!TextUtils.isEmpty(serializable.avatar)) {
                Picasso.with(this)
                        .load(serializable.avatar)
                        .transform(CircleCropTransform())
                        .into(findViewById(R.id.avatar) as ImageView)
            }
        }
    }

    private fun setupBirthDayPicker() {
        // A new picker is built on every tap and replaces the previous one in this field.
        datePicker = DatePicker(this, DatePicker.DatePickerType.YEAR_MONTH_DAY)
        datePicker?.setCyclic(false)
        datePicker?.setUseWeight(true)

        val c = Calendar.getInstance()
        // Selectable years run from 60 years before the current year up to 12 years before it.
        datePicker?.setRange(c.get(Calendar.YEAR) - 60, c.get(Calendar.YEAR) - 12)
        // 设置默认日期
        val date = SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01")
        datePicker?.setSelectedDate(date)

        datePicker?.setOnDateSelectedListener { selectedDate ->
            val birthDay = findViewById(R.id.birth_day) as TextView
            // Stored as yyyy-MM-dd text, and submitBasicInfo sends this text unchanged as the
            // birthday.
            birthDay.text = formatDate(selectedDate)
        }
        datePicker?.show()
    }

    fun formatDate(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    private fun setupHometownPicker() {
        hometownPicker = OptionPicker(this)
        // The listener reads cities[firstIndex], so each province index needs a city list at the
        // same position in cities.
        val provinces = copyToList(resources.getStringArray(R.array.provinces).toList())
        val cities = CityData.getCityLists(this)
        // 所有省对应联动的城市
        hometownPicker?.setData(provinces, cities, true)
        hometownPicker?.setCyclic(false, false, false)
        // 设置默认选项
        hometownPicker?.setSelected(0, 0, 0)
        hometownPicker?.setOnOptionSelectedListener { firstIndex, secondIndex, thirdIndex ->
            val hometown = findViewById(R.id.hometown) as TextView
            // The third index is unused; for example, indices 2 and 5 give provinces[2], a space,
            // then cities[2][5].
            hometown.text = provinces[firstIndex] + " " + cities[firstIndex][secondIndex]
        }
        hometownPicker?.show()
    }

    private fun setupGenderPicker() {
        genderPicker = OptionPicker(this)
        val gender = resources.getStringArray(R.array.gender)
        // Only the first column index is read back; the chosen entry's text goes into the view and
        // is turned into a code on submit.
        val genders = copyToList(gender.toList())
        genderPicker?.setData(genders)
        genderPicker?.setCyclic(false, false, false)
        // 设置默认选项
        genderPicker?.setSelected(0, 0, 0)
        genderPicker?.setOnOptionSelectedListener { index0, index1, index2 ->
            val genderView = findViewById(R.id.gender) as TextView
            genderView.text = genders[index0]
        }
        genderPicker?.show()
    }

    /**
     * Copies the entries in the same order into a new ArrayList; empty input gives an empty list.
     */
    private fun copyToList(list: List<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (s in list) {
            result.add(s)
        }
        return result
    }

    private fun showAvatarChooser() {
        openImagePicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled picks are ignored, leaving the old preview and
        // avatarUrl in place.
        if (requestCode == getRequestCode() && resultCode == RESULT_OK) {
            // The preview shows the local image at once, before the upload finishes and even if it
            // fails.
            Picasso.with(this)
                    .load(data?.data)
                    .transform(CircleCropTransform())
                    .into(findViewById(R.id.avatar) as ImageView)

            uploadAvatar(data?.data)
        }
    }

    private fun uploadAvatar(uri: Uri?) {

        // A null uri skips the upload entirely; otherwise the content Uri is resolved to a file
        // path for the multipart body.
        if (uri != null) {
            val imagePath = UriPathResolver.getPath(this, uri)
            val imageFile = File(imagePath)

            // The form has three parts: the file under field image named image.jpg, the session
            // token, and the type avatar.
            val imagePart = MultipartBody.Part.createFormData("image", "image.jpg", RequestBody.create(MediaType.parse("image/jpg"), imageFile))
            val token = RequestBody.create(MediaType.parse("text/plain"), UserSession.getToken())
            val type = RequestBody.create(MediaType.parse("text/plain"), "avatar")

            val loginService = RetrofitProvider.retrofit.create(LoginService::class.java)
            // The request runs on a new thread, and results come back on the main thread, where
            // the Toasts and the avatarUrl write happen.
            loginService.uploadImage(imagePart, token, type)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ imageResponse: Response<Image>? ->
                        if (imageResponse != null && imageResponse.code == 200) {
                            // Only a 200 response updates avatarUrl; a failure is told, and
                            // submit then sends the previous avatar.
                            setAvatarUrl(imageResponse.data!!.image)
                        } else {
                            Toast.makeText(this, "头像上传失败，请重新选择", Toast.LENGTH_SHORT).show()
                        }
                    }, { Toast.makeText(this, "头像上传失败，请重新选择", Toast.LENGTH_SHORT).show() })
        }
    }

    /**
     * Setter the upload subscriber uses to replace avatarUrl.
     */
    fun setAvatarUrl(url: String?) {
        avatarUrl = url
    }

    private fun submitBasicInfo() {
        val nickNameText = findViewById(R.id.nick_name) as EditText
        val nickName = nickNameText.text.toString()

        val birthDayText = findViewById(R.id.birth_day) as TextView
        val birthDay = birthDayText.text.toString()

        val hometownText = findViewById(R.id.hometown) as TextView
        val hometown = hometownText.text.toString()

        val genderText = findViewById(R.id.gender) as TextView
        val gender = genderText.text.toString()

        // All four must be non-empty; nothing is trimmed, so a nickname of only spaces counts as
        // filled.
        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(birthDay) && !TextUtils.isEmpty(hometown) && !TextUtils.isEmpty(gender)) {
            // For example, 女 sends 2, while 男 or any other text sends 1.
            val genderCode = if ("女" == gender) 2 else 1
            val pictures = ArrayList<Picture>()
            val picture = Picture()
            picture.image = avatarUrl
            // The avatar goes as one picture with type 1, even when avatarUrl is null.
            picture.type = 1
            pictures.add(picture)

            val codeText = findViewById(R.id.code) as EditText
            // The code field is trimmed before sending; an empty Tag list and empty strings fill
            // the other constructor slots.
            val info = UpdateUserInfo(genderCode, nickName, ArrayList<Tag>(), "", birthDay, hometown, "", pictures, UserSession.getToken(), "", codeText.text.toString().trim())

            val loginService = RetrofitProvider.retrofit.create(LoginService::class.java)
            loginService.updateUserInfo(info)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: Response<Data>? ->
                        if (response != null && response.code == 200) {
                            // Only a 200 code leaves this page; other codes and errors keep the
                            // form so the user can retry.
                            goToMain()
                        } else {
                            Toast.makeText(this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show()
                        }
                    }, { Toast.makeText(this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show() })

        } else {
            // 必须填写完整的个人信息
            Toast.makeText(this, "请输入完整的个人信息", Toast.LENGTH_SHORT).show()
        }
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // Tells MainActivity the user came from registration, and finish keeps Back from returning
        // to the form.
        intent.putExtra("from", "register")
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }
}
