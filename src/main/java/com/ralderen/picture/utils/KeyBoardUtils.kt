package com.ralderen.picture.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyBoardUtils {
    /** Whether the soft keyboard is up for a focused view of this activity. */
    fun isSoftInputShow(activity: Activity): Boolean {
        val focus = activity.currentFocus ?: return false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.isActive(focus)
    }
}
