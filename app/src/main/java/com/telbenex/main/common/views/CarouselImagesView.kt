package com.telbenex.main.common.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.telbenex.main.R
import com.telbenex.main.common.models.CarouselImage
import com.viewpagerindicator.CirclePageIndicator
import unnamed.CarouselPagerAdapter

/**
 * Square pager of a profile's pictures and verify video, with a page indicator.
 */
class CarouselImagesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    private val adapter = CarouselPagerAdapter(context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_carousel_images, this)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = adapter
        // The adapter is set before the indicator is bound, because the indicator needs the
        // pager's adapter for its page count.
        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(viewPager)
    }

    fun setImages(images: List<CarouselImage>) {
        adapter.setImages(images)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the view as tall as it is wide, which
        // gives the square pager.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
