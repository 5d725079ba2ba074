package com.ralderen.picture.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** Milliseconds as text to "yyyy-MM-dd HH:mm". */
    fun TimeYMDHM(millis: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis.toLong()))
}
