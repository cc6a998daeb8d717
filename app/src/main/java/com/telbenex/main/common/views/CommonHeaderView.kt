/*
 * Builds a header bar from the view_common_header layout. Styled attributes choose the left and
 * right icons, the title and the right-side text; an unset icon or right text is hidden, and an
 * unset title keeps the layout's text. Taps on the left icon go to the ItemClickListener's
 * onItemClick, or else back-press the hosting Activity. Taps on the right icon or right text go to
 * onItemLongClick and do nothing without a listener. The listener is read only when a tap happens,
 * so it can be set at any time after construction.
 */
package com.telbenex.main.common.views

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telbenex.main.R
import unnamed.ItemClickListener

/**
 * 自定义的header标题，左侧显示图标，两侧显示图标块，右侧显示文字
 */
class CommonHeaderView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    val mLeftIcon: Int?
    val mRightIcon: Int?
    val mRightTitleName: String?
    val mTitleName: String?
    var mClickListener: ItemClickListener? = null

    init {
        View.inflate(context, R.layout.view_common_header, this)

        val array = context?.obtainStyledAttributes(attrs, R.styleable.CommonHeaderView)

        // Resource id 0 means the attribute is absent; the branches below hide the icon in that
        // case.
        mLeftIcon = array?.getResourceId(1, 0)

        mRightIcon = array?.getResourceId(2, 0)

        mRightTitleName = array?.getString(3)

        mTitleName = array?.getString(0)

        array?.recycle()

        // Set after inflation, so it replaces any background given in XML.
        setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // 设置左侧显示的图标
        if (mLeftIcon != 0) {
            findViewById<ImageView>(R.id.left_icon).setImageResource(mLeftIcon!!)
            findViewById<ImageView>(R.id.left_icon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.left_icon).visibility = View.GONE
        }

        // 右侧显示的图标
        if (mRightIcon != 0) {
            findViewById<ImageView>(R.id.right_icon).setImageResource(mRightIcon!!)
            findViewById<ImageView>(R.id.right_icon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.right_icon).visibility = View.GONE
        }

        // 顶部title
        if (!TextUtils.isEmpty(mTitleName)) {
            findViewById<TextView>(R.id.title).text = mTitleName
        }

        // 右侧显示的内容
        if (!TextUtils.isEmpty(mRightTitleName)) {
            findViewById<TextView>(R.id.right_title).text = mRightTitleName
            findViewById<TextView>(R.id.right_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.right_title).visibility = View.GONE
        }

        // 左侧按钮默认点击为关闭当前页面
        findViewById<ImageView>(R.id.left_icon).setOnClickListener {
            // Without a listener the context must be an Activity, as it is cast to one to go back.
            if (mClickListener != null) mClickListener!!.onItemClick(this@CommonHeaderView)
            else (context as Activity).onBackPressed()
        }

        // 右侧图标默认点击事件为longClick
        findViewById<ImageView>(R.id.right_icon).setOnClickListener {
            if (mClickListener != null) mClickListener!!.onItemLongClick(this@CommonHeaderView)
        }

        // 右侧文字默认点击事件为longClick
        findViewById<TextView>(R.id.right_title).setOnClickListener {
            if (mClickListener != null) mClickListener!!.onItemLongClick(this@CommonHeaderView)
        }
    }

    fun setClickListener(clickListener: ItemClickListener) {
        mClickListener = clickListener
    }

    fun setTitle(name: String) {
        // An empty name is ignored and the current title stays.
        if (!TextUtils.isEmpty(name)) {
            findViewById<TextView>(R.id.title).text = name
        }
    }

}
