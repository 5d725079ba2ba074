package com.ralderen.picture.utils

import android.util.Log

object Logger {
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
