/*
 * Shows a picked file's name, size and icon, then runs a convert-and-download flow from one
 * button. The first press uploads the file with the SDK handle type. A good reply stores a file
 * key, relabels the button and clears isFile, so later presses go straight to download. Polling
 * repeats until the server reports a final state. On success the converted file is fetched into
 * the external down folder and handed to FileZipActivity. fileKey and isFile are the state these
 * steps share.
 */
package com.ralderen.picture.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.DownloadBean
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.bean.PollingsBean
import com.ralderen.picture.bean.SdkBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.constant.SdkApiConfig
import com.ralderen.picture.utils.DownloadUtils
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.click
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File
import org.json.JSONObject

class Img2PdfActivity : BaseActivity() {

    private var fileJson: String? = null
    /**
     * Assigned only inside the intent check in initView; upload reads its path, so it must be set
     * before the button is pressed.
     */
    private lateinit var fileInfo: FileInfo
    /**
     * The initial true is replaced in initView by the isPhoto extra, which falls back to false
     * when absent.
     */
    private var isPhoto: Boolean = true

    /**
     * The initial value is replaced in initView by SaveUtil.sdkHandleType; the same value goes
     * into the upload, poll and download requests.
     */
    private var handleType: String = "pdf2cad"
    /**
     * Empty until an upload reply has code 0; polling and download send it as file_key.
     */
    private var fileKey: String = ""
    /**
     * Cleared in the same step that sets fileKey, so the download branch of the click handler is
     * reached only once a key exists.
     */
    private var isFile = true
    override fun layoutId(): Int {
        return R.layout.activity_file_show
    }

    override fun start() {

    }

    override fun initView() {
        setTop(SaveUtil.sdkType.toString())
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            findViewById<TextView>(R.id.file_name).setText(fileInfo.fileName)
            findViewById<TextView>(R.id.file_size).setText(FileUtil.FormetFileSize(fileInfo.fileSize))
            // A photo loads its own path and falls back to a generic image drawable; any other
            // file loads the type icon resource that FileUtil picks from the path.
            if (isPhoto) {
                Glide.with(this).load(fileInfo.filePath).error(R.drawable.image)
                    .into(findViewById<ImageView>(R.id.file_icon))
            } else {
                Glide.with(this).load(FileUtil.getFileTypeImageId(this, fileInfo.filePath))
                    .fitCenter()
                    .into(findViewById<ImageView>(R.id.file_icon))
            }
        }
        handleType=SaveUtil.sdkHandleType.toString()
        findViewById<Button>(R.id.download).click {
            if (isFile) {
                showLoadings()
                upload()
            }else{
                download()
            }
        }

    }

    private fun upload() {
        val filePath = fileInfo.filePath
        val file = File(filePath)
        val map = HashMap<String, String>()
        map.put("handle_type",  handleType)
        map.put("option", "")
        Logger.d(TAG, "onSuccess: +++++++++++++" + map)
        // Posts the file with handle_type and an empty option; code 0 is success, and any other
        // code ends the flow with the server's message.
        OkHttpUtils.getInstance().uploadFileHeader(SdkApiConfig.upload, map, file.name, file, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val json = Gson().fromJson(data.toString(), SdkBean::class.java)
                Logger.d(TAG, "onSuccess: +++++++++++++" + data)
                if (json.code == 0) {
                    fileKey = json.data.file_key
                    findViewById<Button>(R.id.download).setText("前往下载")
                    isFile = false
                    // The loading dialog stays open with new text through polling, and only
                    // failure branches or the download callbacks close it.
                    showLoadings("转换中")
                    getPollings()
                } else {
                    hideLoadings()
                    showToastFailure(json.msg)
                }
            }

            override fun onError(meg: String?) {
                hideLoadings()
            }
        })
    }

    private fun getPollings() {
        val map = HashMap<String, String>()
        map.put("handle_type", handleType)
        map.put("file_key", fileKey)
        // Only the first entry of data is read, and the next request is issued straight from this
        // callback with no delay.
        OkHttpUtils.getInstance().getFileJson(SdkApiConfig.getPollings, map, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val json = Gson().fromJson(data.toString(), PollingsBean::class.java)
                // state 3: converted; 1 or 4: still running, poll again; anything else: failed
                if (json.data[0].state==3) {
                    download()
                }else if (json.data[0].state==1||json.data[0].state==4){
                    getPollings()
                }else{
                    hideLoadings()
                    showToastFailure("转换失败")
                }
                Logger.d("test", "upload+++++++++++++++++ data:" + data)
            }

            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "upload+++++++++++++++++ meg:" + meg)
            }
        })
    }

    private fun download() {
        val json = JSONObject()
        json.put("handle_type", handleType)
        json.put("file_key", fileKey)
        json.put("token", SaveUtil.token)
        // Sends handle_type, file_key and token as JSON; a reply whose data is null ends the flow
        // with a failure toast.
        DownloadUtils.getInstance().postJson(ApiConfig.download, json.toString(), object : DownloadUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
               var bean=Gson().fromJson<DownloadBean>(data.toString(),DownloadBean::class.java)
                if(null==bean?.data){
                    hideLoadings()
                    showToastFailure("下载失败")
                    return
                }
                SaveUtil.setVipType();
                // Ends with a separator, so joining it with oss_name, as onSuccess does below,
                // gives the saved file's full path.
                val downFolder = Environment.getExternalStorageDirectory().path + "/ralderen/down/"
                // oss_name becomes the local file name under downFolder, so a name that would escape the
                // folder ends the flow and clears the loading dialog.
                if (!isInsideFolder(downFolder, bean.data.oss_name)) {
                    hideLoadings()
                    return
                }
                OkGo.get<File>(bean.data.oss_url)

                    .tag(this)
                    .execute(object : FileCallback(downFolder, bean.data.oss_name) {
                        override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                            super.onStart(request)
                            Logger.d(TAG, "onStart: +++++++++++++")
                            // Replaces the dialog text that was shown during conversion.
                            showLoadings("下载中")
                        }

                        override fun onSuccess(response: Response<File>?) {
                            Logger.d(TAG, "onSuccess: +++++++++++++")
                            // The type is the text after the last dot, so "a.b.pdf" gives "pdf".
                            var intent = Intent(this@Img2PdfActivity, FileZipActivity::class.java)
                            intent.putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(File(downFolder + bean.data.oss_name))))
                            intent.putExtra("type", bean.data.oss_name.substring(bean.data.oss_name.lastIndexOf(".") + 1))
                            // Carries the remote URL, not the local copy; the local file's info
                            // travels in the file extra.
                            intent.putExtra("path", bean.data.oss_url)
                            intent.putExtra("isPhoto", false)
                            startActivity(intent)
                            // Finishing removes this screen, so going back does not return to the
                            // upload step.
                            finish()
                        }

                        override fun onError(response: Response<File>) {
                            Logger.d(TAG, "onError: +++++++++++++")
                            // Only the dialog is cleared; isFile stays false, so a new press
                            // requests the download again.
                            hideLoadings()
                        }

                        // Progress is logged only and not shown to the user.
                        override fun downloadProgress(progress: Progress) {
                            Logger.d(TAG, "downloadProgress: +++++++++++++" + progress)
                        }
                    })
            }

            override fun onError(meg: String?) {
                // Closes the dialog without a toast, so the user sees no failure message.
                hideLoadings()
                Logger.d("test", "支付数据 meg:" + meg)
            }
        })
    }

    /**
     * Checks that the server-supplied name stays inside base. Canonical paths resolve "..", and
     * the trailing separator stops a sibling such as "down2" from passing the prefix test. For
     * example, base ".../ralderen/down/" and name "../x.pdf" resolves to ".../ralderen/x.pdf", so the
     * check returns false.
     */
    private fun isInsideFolder(base: String, name: String): Boolean {
        val baseDir = File(base).canonicalFile
        val target = File(baseDir, name).canonicalFile
        return target.path.startsWith(baseDir.path + File.separator)
    }

    override fun initData() {

    }
}
