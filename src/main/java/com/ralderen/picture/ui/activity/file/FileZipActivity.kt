/*
 * Shows one file received through intent extras and acts on it when the download button is tapped.
 * initView reads the file's JSON, path and type, fills in the name, size and icon, and sets
 * isFile, which decides what a tap does. A zip is extracted with ZipUtils into a folder on
 * external storage. ZipShowActivity then opens on that folder and this screen finishes. Any other
 * file opens by extension through FileUtil, PlayVideoActivity or WebViewActivity, and the share
 * button passes path and the file's details to ShareDialog.
 */
package com.ralderen.picture.ui.activity.file

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.view.ShareDialog
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.ZipUtils
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.io.File
import java.io.IOException

class FileZipActivity : BaseActivity() {
    private var handleType = "pdf2cad"
    /**
     * Replaced by the "path" extra in initView and only passed on to ShareDialog.
     */
    private var path: String = "https://files.example/temp/sample.zip"
    private lateinit var fileInfo: FileInfo
    private var fileJson: String? = null
    /**
     * Extraction folder, set only for zip files and empty otherwise.
     */
    private var mPath: String = ""
    /**
     * Tap mode: 0 extracts the zip, 1 opens the already extracted folder, 2 previews a non-zip
     * file.
     */
    private var isFile = 0
    /**
     * From the "isPhoto" extra; true loads the file itself as the icon, with a fallback drawable
     * on error.
     */
    private var isPhoto = false
    private var type: String = ""

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_file_show
    }

    override fun initView() {
        setTop(SaveUtil.sdkType.toString())
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            // The "path" and "type" extras must be present, since !! throws NullPointerException
            // when either is missing.
            path = intent.getStringExtra("path")!!
            // fileInfo supplies the name, path and size read from the JSON in the "file" extra.
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            type = intent.getStringExtra("type")!!
            // The match is exact, so only "zip" leads to extraction and any other type is treated
            // as a previewable file.
            if (type == "zip") {
                // Name up to the last dot, so "plan.v2.zip" becomes "plan.v2". A name with no dot
                // is kept whole.
                val mPathName = fileInfo.fileName.substringBeforeLast(".")
                // Extraction target, for example "plan.zip" goes to <external
                // storage>/ralderen/down/plan/.
                mPath = Environment.getExternalStorageDirectory().path + "/ralderen/down/" + mPathName + "/"
                isFile = 0
                findViewById<Button>(R.id.download).text = "开始解压"
            } else {
                isFile = 2
                findViewById<Button>(R.id.download).text = "点击预览"
                // 设置图标
                if (isPhoto) {
                    Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(findViewById<ImageView>(R.id.file_icon))
                } else {
                    // Non-photo files show an icon resource that FileUtil picks from the path
                    // rather than the file's content.
                    Glide.with(this).load(FileUtil.getFileTypeImageId(this, fileInfo.filePath)).fitCenter().into(findViewById<ImageView>(R.id.file_icon))
                }
            }
            findViewById<TextView>(R.id.file_name).text = fileInfo.fileName
            findViewById<TextView>(R.id.file_size).text = FileUtil.FormetFileSize(fileInfo.fileSize)
        }
        handleType = SaveUtil.sdkHandleType.toString()
        findViewById<Button>(R.id.share).visibility = View.VISIBLE
        findViewById<Button>(R.id.download).click {
            if (isFile == 0) {
                try {
                    val fileName = fileInfo.filePath
                    // A false return changes nothing on screen and leaves isFile at 0, so a later
                    // tap tries again.
                    if (ZipUtils.unzipFile(fileName, mPath)) {
                        // Only a finished extraction lets the next tap go straight to
                        // ZipShowActivity.
                        isFile = 1
                        this@FileZipActivity.toast("解压完成")
                        findViewById<Button>(R.id.download).text = "解压完成"
                        val intent = Intent(this@FileZipActivity, ZipShowActivity::class.java)
                        intent.putExtra("path", mPath)
                        this@FileZipActivity.startActivity(intent)
                        // Finishing here means going back from ZipShowActivity skips this screen.
                        finish()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The partial folder goes, so a later tap extracts again.
                    File(mPath).deleteRecursively()
                    this@FileZipActivity.toast("解压失败")
                    findViewById<Button>(R.id.download).text = "解压失败"
                }
            } else if (isFile == 1) {
                // Opens the extracted folder without unzipping again.
                val intent = Intent(this, ZipShowActivity::class.java)
                intent.putExtra("path", mPath)
                startActivity(intent)
            } else if (isFile == 2) {
                // Everything after the last dot, so "a.b.pdf" yields "pdf".
                val endName: String = fileInfo.fileName.substring(fileInfo.fileName.lastIndexOf(".") + 1)
                // Comparisons are case-sensitive, so "PDF" or "MP4" miss these lists; with qbSdk
                // false, "scan.PDF" ends at FileUtil.openFileByPath.
                if (endName == "dwg" || endName == "dxf" || endName == "dwf" || endName == "tif" || endName == "emf" || endName == "gif") {
                    FileUtil.openFileByPath(this, fileInfo.filePath)
                } else if (endName == "wmv" || endName == "avi" || endName == "mp4" || endName == "mov" || endName == "flv" || endName == "mkv" || endName == "m4v") {
                    val intent = Intent(this, PlayVideoActivity::class.java)
                    intent.putExtra("url", fileInfo.filePath)
                    startActivity(intent)
                } else if (SaveUtil.qbSdk || endName == "jpg" || endName == "jpeg" || endName == "png" || endName == "bmp" || endName == "wmf" || endName == "pdf") {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("file", Gson().toJson(fileInfo))
                    startActivity(intent)
                } else {
                    FileUtil.openFileByPath(this, fileInfo.filePath)
                }
            }
        }
        findViewById<Button>(R.id.share).click {
            val share = ShareDialog(this)
            // The dialog receives the "path" extra, the display name and the file's location.
            share.builder(path, fileInfo.fileName, fileInfo.filePath, false).show()
        }

    }

    override fun start() {

    }
}
