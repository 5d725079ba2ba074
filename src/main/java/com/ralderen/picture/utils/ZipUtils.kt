package com.ralderen.picture.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {
    /** Unpacks zipPath into destFolder; true when done. */
    @Throws(IOException::class)
    fun unzipFile(zipPath: String, destFolder: String): Boolean {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(destFolder, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        return true
    }
}
