package com.ralderen.picture.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Gives the status bar the window's background, with dark icons. */
class StatusBarUtil2 private constructor(private val activity: Activity) {
    companion object {
        fun with(activity: Activity) = StatusBarUtil2(activity)
    }

    @Suppress("DEPRECATION")
    fun init() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
