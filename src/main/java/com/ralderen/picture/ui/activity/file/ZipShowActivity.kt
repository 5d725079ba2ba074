/*
 * Lists the files under a folder path given in the "path" extra and opens a file when it is
 * clicked. initView turns each name returned by BooleanUtil.getFilesAllName into a FileInfo, gives
 * the list to ZipShowAdapter and registers a click listener. The listener picks a handler by
 * extension: FileUtil.openFileByPath, PlayVideoActivity, or WebViewActivity, which receives the
 * item as JSON. forFile only logs the children of a document tree URI.
 */
package com.ralderen.picture.ui.activity.file

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.adapter.ZipShowAdapter
import com.ralderen.picture.utils.BooleanUtil
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_zip_show.*
import java.io.File

class ZipShowActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_zip_show
    }

    override fun start() {
    }

    private var mAdapter: ZipShowAdapter = ZipShowAdapter()
    private var fileInfos: ArrayList<FileInfo> = arrayListOf()
    private lateinit var path: String
    override fun initView() {
        setTop("文件显示")
        intent?.let {
            // A missing extra becomes the text "null" through toString, so path is always
            // initialised.
            path = it.getStringExtra("path").toString()
            var filesAllName = BooleanUtil.getFilesAllName(path)
            TAG.logd()
            "initView: ++++++++++++++$filesAllName".logd()
            if (filesAllName.isNotEmpty()) {
                // Each full path is wrapped in a File and converted to one FileInfo, keeping the
                // order getFilesAllName returned.
                for (i in 0..filesAllName.size - 1) {
                    fileInfos.add(FileUtil.getFileInfoFromFile(File(filesAllName[i])))
                }
            }
        }
        text.text = "文件夹路径：$path"
        recyList.layoutManager = LinearLayoutManager(this)
        recyList.adapter = mAdapter
        mAdapter.setList(fileInfos)
        recyList.adapter = mAdapter
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            // The extension is taken after the last dot; a name with no dot is compared whole.
            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                // file extension after the last dot
                var endName: String =
                    item.fileName.substring(item.fileName.lastIndexOf(".") + 1)
                // This branch is checked first, so tif, emf and gif go to openFileByPath even
                // though WebViewActivity would show them as images.
                if (endName == "dwg" || endName == "dxf" || endName == "dwf" ||
                    endName == "tif" || endName == "emf" || endName == "gif"
                ) {
                    FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                } else if (endName == "wmv" || endName == "avi" || endName == "mp4" ||
                    endName == "mov" || endName == "flv" || endName == "mkv" || endName == "m4v"
                ) {
                    // Video plays in PlayVideoActivity.
                    startActivity(
                        Intent(this@ZipShowActivity, PlayVideoActivity::class.java).putExtra(
                            "url",
                            item.filePath
                        )
                    )
                } else if (SaveUtil.qbSdk || endName == "jpg" || endName == "jpeg" || endName == "png"
                    || endName == "bmp" || endName == "wmf" || endName == "pdf"
                ) {
                    // Reached for jpg, jpeg, png, bmp, wmf and pdf, or for any extension the
                    // earlier branches missed when SaveUtil.qbSdk is true. The item is sent as
                    // JSON under "file", the key WebViewActivity parses back into FileInfo.
                    startActivity(
                        Intent(this@ZipShowActivity, WebViewActivity::class.java).putExtra(
                            "file",
                            Gson().toJson(item)
                        )
                    )
                } else {
                    // Every other extension falls back to openFileByPath.
                    FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                }
            }
        })
    }

    /**
     * Only logs each child URI; when fromTreeUri or listFiles gives null, nothing is logged.
     */
    private fun forFile(treeUri: Uri) {
        var fromTreeUri = DocumentFile.fromTreeUri(this, treeUri)
        val listFiles = fromTreeUri?.listFiles()
        listFiles?.forEach {
            TAG.logd()
            "forFile: +++++++++++++${it.uri}".logd()
        }
    }

    override fun initData() {
    }
}
