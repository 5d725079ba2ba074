package com.ralderen.picture.utils

import android.os.Environment
import java.io.File

object BooleanUtil {
    /** Whether <external storage>/ralderen/down/<name> exists. */
    fun isFileExit(name: String): Boolean =
        File(Environment.getExternalStorageDirectory(), "ralderen/down/$name").exists()

    /** Paths of the files under a folder (its subfolders included), sorted. */
    fun getFilesAllName(folder: String): List<String> =
        File(folder).walkTopDown().filter { it.isFile }.map { it.path }.sorted().toList()
}
