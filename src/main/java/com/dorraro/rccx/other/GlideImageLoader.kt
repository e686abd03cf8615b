package com.dorraro.rccx.other

import android.content.Context
import android.widget.ImageView
import com.dorraro.rccx.bean.BannerBean
import com.dorraro.rccx.util.load
import com.youth.banner.loader.ImageLoader

/** Shows a banner entry (a BannerBean's image, or a plain url) through Glide. */
class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.load(if (path is BannerBean) path.image else path)
    }
}
