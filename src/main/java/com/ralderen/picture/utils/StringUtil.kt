package com.ralderen.picture.utils

import java.math.RoundingMode

object StringUtil {
    /** An amount as price labels show it: "30.00" → "30", "29.90" → "29.9". */
    fun ifMoney(text: String?): String =
        text?.trim()?.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.stripTrailingZeros()?.toPlainString()
            ?: text ?: ""
}
