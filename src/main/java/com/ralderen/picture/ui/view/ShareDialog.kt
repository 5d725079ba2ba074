package com.ralderen.picture.ui.view

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import java.io.File

/**
 * Hands a link (isUrl true: url with its title) or a local file (isUrl false: filePath, through the
 * app's FileProvider) to the system share sheet.
 */
class ShareDialog(private val activity: Activity) {
    private lateinit var intent: Intent

    fun builder(url: String?, title: String?, filePath: String?, isUrl: Boolean): ShareDialog {
        intent = Intent(Intent.ACTION_SEND)
        if (isUrl) {
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, if (title.isNullOrEmpty()) url else "$title\n$url")
        } else {
            val file = File(filePath!!)
            intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.ralderen.picture.fileprovider", file))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return this
    }

    fun show() {
        activity.startActivity(Intent.createChooser(intent, "分享到"))
    }
}
