/*
 * Handles the result of the storage permission request made when a download is tapped, then opens
 * the local copy of that download. onGranted derives paths under the external-storage
 * ralderen/down folder from the item title and refuses any path that resolves outside that folder.
 * If BooleanUtil reports the title present, it picks a handler by suffix: zip files go to
 * ZipShowActivity after extraction, video types go to PlayVideoActivity, and other types go either
 * to WebViewActivity or to FileUtil's opener. onDenied shows a toast and, after a permanent
 * denial, opens the permission settings page.
 */
package com.ralderen.picture.ui.activity.home

import android.content.Intent
import android.os.Environment

import com.ralderen.picture.bean.DownloadListBean
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.activity.file.WebViewActivity
import com.ralderen.picture.ui.activity.file.ZipShowActivity
import com.ralderen.picture.utils.BooleanUtil
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.toast
import com.ralderen.picture.utils.ZipUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.rain.crow.PhotoPick

import java.io.File
import java.io.IOException

/**
 * Runs after the storage permission request and opens a downloaded file from ralderen/down by its
 * suffix.
 */
class ItemPermissionCallback(
        private val item: DownloadListBean.DataBean,
        private val activity: FileListActivity
) :
        OnPermissionCallback {

    /**
     * Only a full grant opens anything; a partial grant returns without a message.
     */
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            // 文件名，文件夹名，文件路径
            val fileName = item.title.substringBeforeLast(".")
            val baseDir = Environment.getExternalStorageDirectory().path + "/ralderen/down/"
            val unzipPath = baseDir + fileName + "/"
            val path = baseDir + item.title
            val suffix = item.title.substring(item.title.lastIndexOf(".") + 1)

            // A title such as "../x.zip" resolves outside baseDir, so it gets the same "not found"
            // toast as a missing file.
            if (!isInsideDir(baseDir, path) || !isInsideDir(baseDir, unzipPath)) {
                activity.toast("本地文件不存在")
                return
            }



            // Existence is checked through BooleanUtil with the bare title rather than with the
            // full path.
            if (BooleanUtil.isFileExit(item.title)) {
                when (suffix) {
                    "zip" -> {
                        // Extraction is skipped when an entry named by fileName already exists. A failed
                        // extraction removes its partial folder and opens nothing.
                        if (!BooleanUtil.isFileExit(fileName)) {
                            try {

                                ZipUtils.unzipFile(path, unzipPath)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                File(unzipPath).deleteRecursively()
                                activity.toast("解压失败")
                                return
                            }

                        }
                        var intent = Intent(activity, ZipShowActivity::class.java)
                        intent.putExtra("path",  unzipPath)
                        activity.startActivity(intent)
                    }
                    "dwg", "dxf", "dwf", "tif", "emf", "gif" -> {
                        FileUtil.openFileByPath(activity, path)
                    }
                    "wmv", "avi", "mp4", "mov", "flv", "mkv", "m4v" -> {
                        var intent = Intent(activity, PlayVideoActivity::class.java)
                        intent.putExtra("url", path)
                        activity.startActivity(intent)
                    }
                    else -> {
                        // When the SaveUtil.getQbSdk flag is true, every remaining suffix goes to
                        // WebViewActivity; when it is false, only the listed image and pdf types
                        // do, so "docx" goes to FileUtil instead.
                        if (SaveUtil.getQbSdk() || suffix== "jpg" || suffix== "jpeg" || suffix == "png" || suffix== "bmp" || suffix== "wmf" || suffix== "pdf") {
                            var intent: Intent = Intent(activity, WebViewActivity::class.java)
                            intent.putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(File(path))))
                            activity.startActivity(intent)
                        } else {
                            FileUtil.openFileByPath(activity, path)
                        }
                    }
                }
            }else{
                activity.toast("本地文件不存在")
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. Appending the separator
     * stops ".../down2" from counting as inside ".../down". A canonicalisation IOException counts
     * as outside.
     */
    private fun isInsideDir(baseDir: String, target: String): Boolean {
        return try {
            val base = File(baseDir).canonicalPath
            val resolved = File(target).canonicalPath
            resolved == base || resolved.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // When never is true the request cannot be shown again, so the app's permission settings
        // page is opened. Otherwise only the toast appears, and the next tap asks again.
        if (never) {
            PhotoPick.toast("请打开存储权限")
            XXPermissions.startPermissionActivity(activity, permissions)
        } else {
            PhotoPick.toast("请打开存储权限")

        }
    }

}
