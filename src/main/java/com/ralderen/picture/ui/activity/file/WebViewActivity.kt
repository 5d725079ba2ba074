/*
 * Displays one file passed as JSON in the "file" extra. initView parses it into fileInfo, url and
 * name, configures the WebView, then asks the TBS reader whether it can open that extension. If it
 * can, the reader opens the file and the webview and img are hidden; otherwise image extensions
 * load into img through Glide and pdf loads through a local asset page. Any other extension
 * changes neither view. mTbsReaderView is created in addTbsReaderView and stopped in onDestroy.
 */
package com.ralderen.picture.ui.activity.file

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.RelativeLayout
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.FileInfo
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseActivity() {

    // Overwritten with fileInfo.filePath in initUrl; addTbsReaderView uses it for the reader
    // bundle, Glide and the pdf page.
    var url = "fanti"
    // Holds only the extension, not the full file name.
    private var name: String? = null
    private var fileJson: String? = null
    private lateinit var mTbsReaderView: TbsReaderView
    private lateinit var fileInfo: FileInfo
    override fun layoutId(): Int {
        return R.layout.activity_webview
    }

    override fun start() {

    }

    // The order matters: addTbsReaderView reads url and name set by initUrl and loads into the
    // webview that initWeb has already configured.
    override fun initView() {
        setTop("")
        initUrl()
        initWeb()
        addTbsReaderView()
    }

    private fun initUrl() {
        intent?.let {
            fileJson = intent.getStringExtra("file")
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            url = fileInfo.filePath
            // file extension after the last dot: "a.b.pdf" gives "pdf"; a name with no dot stays
            // whole, since lastIndexOf returns -1 and substring starts at 0.
            name = fileInfo.fileName.substring(fileInfo.fileName.lastIndexOf(".") + 1)
        }
    }

    override fun initData() {
    }


    private fun addTbsReaderView() {
        // The empty callback ignores all reader events.
        mTbsReaderView = TbsReaderView(this) { _, _, _ -> }
        // The reader fills the layout both ways.
        view.addView(mTbsReaderView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // filePath and tempPath are the two keys handed to openFile.
        var bundle = Bundle()
        bundle.putString("filePath", url)
        val externalFilesDir = getExternalFilesDir("temp")
        bundle.putString("tempPath", externalFilesDir!!.absolutePath)
        // preOpen is given the extension, and its result picks the reader or the fallback views
        // below.
        val preOpen = mTbsReaderView.preOpen(name, false)
        "addTbsReaderView: +++++++++++++$name".logd()
        "addTbsReaderView: +++++++++++++$preOpen".logd()
        if (preOpen) {
            webview.visibility = View.GONE
            img.visibility = View.GONE
            mTbsReaderView.openFile(bundle)
        } else {
            // The match is exact and case-sensitive, so "JPG" misses every fallback branch and
            // nothing is loaded.
            if (name == "jpg" || name == "jpeg" || name == "png" || name == "gif" || name == "bmp" || name == "wmf"
                || name == "tif" || name == "emf"
            ) {
                Glide.with(this).load(url).into(img)
                webview.visibility = View.GONE
            } else if (name == "pdf") {
                img.visibility = View.GONE
                var pdfUrl = "file:///android_asset/pdf.html?$url"
                webview.loadUrl(pdfUrl)
                "addTbsReaderView: ++++++++++++$pdfUrl".logd()
            }
        }
    }


    private fun initWeb() {

        var setting: WebSettings = webview.settings
        setting.domStorageEnabled = true
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        setting.setSupportZoom(false)
        setting.builtInZoomControls = false
        setting.displayZoomControls = false
        // Cached content is used when present, even if stale, before going to the network.
        setting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        setting.javaScriptCanOpenWindowsAutomatically = true
        //支持自动加载图片
        setting.loadsImagesAutomatically = true
        //设置编码格式，默认的编码格式不能正确显示中文
        setting.defaultTextEncodingName = "utf-8"
        setting.javaScriptEnabled = true
        //设置可以访问本地文件
        setting.allowFileAccess = true //注意此处允许打开本地文件配置
        setting.setAppCacheEnabled(true)
        setting.mediaPlaybackRequiresUserGesture = false
        setting.allowUniversalAccessFromFileURLs = false
        setting.allowFileAccessFromFileURLs = true //注意此处允许本地页面读取本地文件
    }


    override fun onDestroy() {
        // Stops the reader before the activity itself is torn down.
        mTbsReaderView.onStop()
        super.onDestroy()
    }
}
