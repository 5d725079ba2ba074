/*
 * centerCrop fills each ImageView and trims the overflow, so picker cells keep one size whatever
 * the picture's shape.
 */
package com.ralderen.picture.ui.activity.carw

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.rain.crow.ImageLoader

/**
 * Shows the picker's pictures with Glide.
 */
class GlideImageLoader : ImageLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).centerCrop().into(imageView)
    }
}
