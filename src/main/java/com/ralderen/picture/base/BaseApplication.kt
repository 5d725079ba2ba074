/*
 * Stores the application context in mContext for code that has none of its own, and reading
 * mContext before this onCreate runs throws. It then initialises the picker library and starts the
 * X5 setup, whose result lands in SaveUtil.qbSdk.
 */
package com.ralderen.picture.base

import android.app.Application
import android.content.Context
import com.ralderen.picture.utils.SaveUtil
import com.rain.crow.PhotoPick
import com.tencent.smtt.sdk.QbSdk

class BaseApplication : Application() {
    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        PhotoPick.init(this)
        // The X5 reader opens documents in WebViewActivity; qbSdk records whether it came up.
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}

            override fun onViewInitFinished(arg0: Boolean) {
                SaveUtil.qbSdk = arg0
            }
        })
    }
}
