/*
 * A compound view that inflates a fixed layout into itself and shows a name and a value, both read
 * from XML attributes, in two text views.
 */
package com.telbenex.main.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.telbenex.main.R

class ProfileUserInfoTabVIew : RelativeLayout {
    var mTabName: String? = null
    var mTabValue: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so init runs once on every construction path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(
            context,
            R.layout.view_profile_user_info_tab,
            this
        )
        // Reads positions 0 and 1 of the styleable array as name and value. An unset attribute
        // gives null and leaves its TextView empty.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ProfileUserInfoTabVIew)
        mTabName = array.getString(0)
        mTabValue = array.getString(1)
        array.recycle()
        (findViewById<View?>(R.id.tab_name) as TextView).setText(mTabName)
        (findViewById<View?>(R.id.tab_value) as TextView).setText(mTabValue)
    }

    /**
     * Changes only the displayed text. mTabValue keeps the attribute value.
     */
    fun setTabValue(tabValue: String?) {
        (findViewById<View?>(R.id.tab_value) as TextView).setText(tabValue)
    }
}
