package com.dorraro.rccx.util

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Opens PictureSelector's gallery for one picture; the result comes back to the activity's
 * onActivityResult with request code PictureConfig.CHOOSE_REQUEST.
 */
class ImagePickHelper private constructor(private val activity: Activity) {

    fun pickSinglePicture() {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    companion object {
        fun with(activity: Activity) = ImagePickHelper(activity)
    }

    /** PictureSelector's pictures, loaded through Glide. */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) = imageView.load(url)

        /** The preview's long-picture view is not used: the picture goes to the plain view. */
        override fun loadImage(context: Context, url: String, imageView: ImageView,
                               longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
            longImageView?.setVisibility(false)
            imageView.setVisibility(true)
            imageView.load(url)
        }

        override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = imageView.load(url)

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) = imageView.load(url)
    }
}
