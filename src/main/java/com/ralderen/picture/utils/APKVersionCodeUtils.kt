package com.ralderen.picture.utils

import android.content.pm.PackageManager
import com.ralderen.picture.base.BaseApplication

object APKVersionCodeUtils {
    /** The channel of this build: the UMENG_CHANNEL meta-data, or "" without one. */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
