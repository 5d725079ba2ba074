package com.ralderen.picture.utils

object MD5Utils {
    /** The entries sorted by key. */
    fun sortMap(map: Map<String, String>): List<Map.Entry<String, String>> = map.entries.sortedBy { it.key }
}
