/*
 * Shows a swipeable banner strip: a ViewPager fed by a BannerAdapter, with a CirclePageIndicator
 * for the current page. The constructor wires the inflated views together and sizes the pager to
 * the screen width, and setImages then hands banners to the adapter.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.telbenex.main.R
import com.telbenex.main.common.dtos.Banner
import com.viewpagerindicator.CirclePageIndicator
import unnamed.BannerAdapter
import unnamed.DisplayUtils

class CarouselBannerView : RelativeLayout {

  private var viewPager: ViewPager? = null

  private lateinit var indicator: CirclePageIndicator

  private var adapter: BannerAdapter? = null

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    LayoutInflater.from(context).inflate(R.layout.view_carousel_images, this)
    viewPager = findViewById<View>(R.id.view_pager) as ViewPager
    indicator = findViewById<View>(R.id.indicator) as CirclePageIndicator
    adapter = BannerAdapter(context = getContext())
    viewPager?.adapter = adapter
    // Bound after the pager has its adapter, since the indicator takes its page count from that
    // adapter.
    indicator.setViewPager(viewPager)

    fitToScreenWidth()
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context) : this(context, null)

  fun setImages(imagesList: List<Banner>) {
    adapter?.setBanners(imagesList)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Height becomes 32% of the measured width, truncated, whatever height was requested; for
    // example, 1080 px wide gives 345.
    setMeasuredDimension(measuredWidth, (measuredWidth * 0.32).toInt())
  }

  private fun fitToScreenWidth() {
    val params = viewPager!!.layoutParams as RelativeLayout.LayoutParams
    params.width = DisplayUtils.getScreenWidth(context)
    params.height = (params.width * 0.32).toInt()
    viewPager!!.layoutParams = params
  }
}
