// Stand-in for Banner 1.x (com.youth.banner, not served): a ViewPager of images shown through an ImageLoader.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context).also { addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) }
    private lateinit var imageLoader: ImageLoader
    private var images: List<*> = emptyList<Any>()

    /** One view per image, in list order, as of the last [start]. */
    var imageViews: List<ImageView> = emptyList()
        private set

    fun setImageLoader(loader: ImageLoader) = apply { imageLoader = loader }

    /** Indicator style; this stand-in draws no indicator. */
    fun setBannerStyle(style: Int) = this

    fun setImages(list: List<*>) = apply { images = list.toList() }

    /** Loads every image through the loader and pages through them. */
    fun start() = apply {
        val views = images.map { path ->
            imageLoader.createImageView(context).also { imageLoader.displayImage(context, path, it) }
        }
        imageViews = views
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = views.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                views[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }
}
