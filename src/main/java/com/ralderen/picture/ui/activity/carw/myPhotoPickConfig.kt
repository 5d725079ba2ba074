package com.ralderen.picture.ui.activity.carw

import android.app.Activity

import com.rain.crow.ImageLoader
import com.rain.crow.PhotoPickActivity
import com.rain.crow.PhotoResult
import com.rain.crow.controller.PhotoPickConfig

/**
 * Opens the picture picker with the chosen options and hands the picked pictures to the callback.
 */
class myPhotoPickConfig {

    companion object {
        const val GRID_SPAN_COUNT = PhotoPickConfig.GRID_SPAN_COUNT
        const val MODE_PICK_MORE = PhotoPickConfig.MODE_PICK_MORE
    }

    class Builder(private val activity: Activity) {
        private var imageLoader: ImageLoader? = null
        private var spanCount = GRID_SPAN_COUNT
        private var pickMode = MODE_PICK_MORE
        private var maxPickSize = 1
        private var showCamera = false
        private var startCompression = false
        private var callback: ((List<PhotoResult>) -> Unit)? = null

        fun imageLoader(imageLoader: ImageLoader) = apply { this.imageLoader = imageLoader }

        fun spanCount(spanCount: Int) = apply { this.spanCount = spanCount }

        /** Any mode but MODE_PICK_MORE picks a single picture. */
        fun pickMode(pickMode: Int) = apply { this.pickMode = pickMode }

        fun maxPickSize(maxPickSize: Int) = apply { this.maxPickSize = maxPickSize }

        /** The picker lists pictures only, which is the one type this app asks for. */
        @Suppress("UNUSED_PARAMETER")
        fun setMimeType(mimeType: Int) = this

        fun showCamera(showCamera: Boolean) = apply { this.showCamera = showCamera }

        /** The picker doesn't clip; this app never asks it to. */
        @Suppress("UNUSED_PARAMETER")
        fun clipCircle(clipCircle: Boolean) = this

        /** The picker has no "original picture" switch; this app never asks for one. */
        @Suppress("UNUSED_PARAMETER")
        fun showOriginal(showOriginal: Boolean) = this

        fun startCompression(startCompression: Boolean) = apply { this.startCompression = startCompression }

        fun setCallback(callback: (List<PhotoResult>) -> Unit) = apply { this.callback = callback }

        fun build() {
            PhotoPickActivity.start(
                activity,
                spanCount,
                if (pickMode == MODE_PICK_MORE) maxPickSize else 1,
                showCamera,
                startCompression,
                imageLoader
            ) { results -> callback?.invoke(results) }
        }
    }
}
