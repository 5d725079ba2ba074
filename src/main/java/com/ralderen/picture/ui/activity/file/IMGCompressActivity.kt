/*
 * Compresses one image through a remote service and opens the result in FileZipActivity. The image
 * is described by a FileInfo JSON extra. One button drives a chain of calls: upload sends the file
 * with the chosen quality, getPollings re-queries the job until it ends, and download fetches the
 * output into a local folder and hands it on. The chain shares fileKey, handleType and num. isFile
 * switches the button from uploading to downloading once an upload has been accepted.
 */
package com.ralderen.picture.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.widget.SeekBar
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
import kotlinx.android.synthetic.main.activity_file_compress.*
import org.json.JSONObject

/**
 * 图片压缩
 */
class IMGCompressActivity : BaseActivity() {
    /**
     * Raw JSON from the "file" extra, kept so it can be parsed into fileInfo.
     */
    private var fileJson: String? = null
    /**
     * Set only inside the intent block of initView, so upload assumes initView ran with a "file"
     * extra.
     */
    private lateinit var fileInfo: FileInfo
    private var isPhoto = true
    /**
     * Replaced by SaveUtil.sdkHandleType in initView before any request reads it.
     */
    private var handleType = "pdf2cad"
    /**
     * Empty until an upload succeeds; getPollings and download both send it as "file_key".
     */
    private var fileKey = ""
    /**
     * JPEG quality sent as data_quality: 70 unless the SeekBar reports a change.
     */
    private var num: Int = 70
    /**
     * While true the button uploads; after an accepted upload it is false, so a later tap
     * downloads with the stored fileKey.
     */
    private var isFile:Boolean=true
    override fun layoutId(): Int {
        return R.layout.activity_file_compress
    }
    override fun initView() {
        setTop(SaveUtil.sdkType.toString())
        intent?.let {
            fileJson = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            // fileInfo supplies the name, size and thumbnail here, and filePath for the later
            // upload.
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            file_name.text = fileInfo.fileName
            file_size.text = FileUtil.FormetFileSize(fileInfo.fileSize)
            Glide.with(this)
                .load(fileInfo.filePath)
                .error(R.drawable.image)
                .into(file_icon)
        }
        // Every request in this screen sends this handle type.
        handleType= SaveUtil.sdkHandleType.toString()
        // Routes the single button by isFile; only the upload branch shows the loading dialog
        // itself.
        download.click {
            if (isFile){
                showLoadings()
                upload()
            }else{
                download()
            }
         }


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            //侦听进度条的变化引起的事件
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Keeps num in step with the label, so the next upload sends the percentage the
                // user sees.
                num = progress
                seekTv.setText("${progress}%")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

    }
    /**
     * 上传文件
     */
    private fun upload() {

        val file = File(fileInfo.filePath!!)

        // With the default quality, option becomes {"data_format":"jpg","data_quality":70}, sent
        // as one string field beside handle_type.
        val json=JSONObject()
        json.put("data_format","jpg")
        json.put("data_quality", num)
        val map = HashMap<String, String>()
        map["handle_type"] = handleType
        map["option"] = json.toString()
        Logger.d("test","upload+++++++++++++++++ "+fileInfo.filePath)
        OkHttpUtils.getInstance().uploadFileHeader(
            SdkApiConfig.upload,
            map,
            file.getName(),
            file,
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), SdkBean::class.java)
                    // Code 0 means the server accepted the file. Any other code hides loading and
                    // shows the server message.
                    if (bean.getCode()==0){
                        // fileKey must be stored before getPollings runs, because the query reads
                        // it.
                        fileKey = bean.getData().file_key
                        download.text="前往下载"
                        isFile=false
                        // Loading stays visible across polling and is hidden only on a failure or
                        // error branch.
                        showLoadings("转换中")
                        getPollings()
                    }else{
                        hideLoadings()
                        showToastFailure(bean.getMsg())
                    }
                    Logger.d("test","upload+++++++++++++++++ data:"+data)
                }

                override fun onError(meg: String?) {
                    hideLoadings()
                    Logger.d("test","upload+++++++++++++++++ meg:"+meg)
                }
            })

    }



    /**
     * 查询转换状态
     */
    private fun getPollings() {
        val map = HashMap<String, String>()
        map["handle_type"] = handleType
        map["file_key"] = fileKey
        OkHttpUtils.getInstance().getFileJson(
            SdkApiConfig.getPollings,
            map,
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), PollingsBean::class.java)
                    // Only the first entry of data is checked. State 3 moves on to download,
                    // states 1 and 4 re-send the query at once, and any other state ends with a
                    // failure toast.
                    if (bean.data[0].state==3){
                        download()
                    }else if (bean.data[0].state==1||bean.data[0].state==4){
                        getPollings()
                    }else{
                        hideLoadings()
                        showToastFailure("转换失败")
                    }

                    Logger.d("test","upload+++++++++++++++++ data:"+data)
                }

                // A failed query stops polling; loading is hidden without a toast.
                override fun onError(meg: String?) {
                    hideLoadings()
                    Logger.d("test","upload+++++++++++++++++ meg:"+meg)
                }
            })

    }
    /**
     * 下载转换后的文件
     */
    private fun download() {
        // Posts the same handle type and key, plus the user token, to get the output's name and
        // URL.
        val json=JSONObject()
        json.put("handle_type", handleType)
        json.put("file_key", fileKey)
        json.put("token", SaveUtil.getToken())

        DownloadUtils.getInstance().postJson(
            ApiConfig.download,json.toString(),
            object : DownloadUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), DownloadBean::class.java)
                    // A missing data block is a failed download and nothing is fetched.
                    if (bean?.data == null) {
                        hideLoadings()
                        showToastFailure("下载失败")
                        return
                    }
                    SaveUtil.setVipType()
                    val downFolder = Environment.getExternalStorageDirectory().path + "/ralderen/down/"
                    // oss_name comes from the server and becomes the local file name, so it must
                    // stay inside downFolder. Otherwise loading is hidden and nothing is
                    // downloaded.
                    if (!isInsideFolder(downFolder, bean.data.oss_name)) {
                        hideLoadings()
                        return
                    }
                    // OkGo streams oss_url to downFolder under the file name oss_name.
                    OkGo.get<File>(bean.data.oss_url).tag(this)
                        .execute(object : FileCallback(downFolder, bean.data.oss_name) {
                            override fun onStart(request: Request<File?, out Request<Any?, Request<*, *>>?>?) {
                                super.onStart(request)
                                Logger.d(TAG,"onStart: +++++++++++++")
                                // Switches the dialog text once the transfer begins.
                                showLoadings("下载中")
                            }

                            override fun onSuccess(response: Response<File>?) {
                                Logger.d(TAG,"onSuccess: +++++++++++++")
                                val intent = Intent(this@IMGCompressActivity, FileZipActivity::class.java)
                                // Opens the local copy at downFolder plus oss_name, the same place
                                // FileCallback wrote it.
                                intent.putExtra("file", Gson().toJson(FileUtil.getFileInfoFromFile(File(downFolder + bean.data.oss_name))))
                                // Everything after the last dot is the type, so "photo.jpg" and
                                // "a.b.jpg" give "jpg". A name without a dot passes whole, because
                                // lastIndexOf returns -1.
                                intent.putExtra("type",bean.data.oss_name.substring(bean.data.oss_name.lastIndexOf(".")+1))
                                // "path" carries the remote URL, while "file" describes the local
                                // copy.
                                intent.putExtra("path",bean.data.oss_url)
                                startActivity(intent)
                                // Closing this screen keeps Back from returning to a finished job.
                                this@IMGCompressActivity.finish()
                            }
                            override fun onError(response: Response<File>) {
                                Logger.d(TAG,"onError: +++++++++++++")
                                hideLoadings()
                            }

                            // Progress is only logged; the dialog shows no percentage.
                            override fun downloadProgress(progress: Progress) {
                                Logger.d(TAG,"downloadProgress: +++++++++++++"+progress)
                            }
                        })
                }

                // A failed request leaves isFile false, so the next tap retries download only.
                override fun onError(meg: String?) {
                    hideLoadings()
                    Logger.d("test", "支付数据 meg:" + meg)
                }
            })


    }
    /**
     * Returns true only when name, resolved against the canonical folder, lands strictly inside
     * it. A null or empty name, or an IOException while resolving, gives false. For example,
     * "../a.jpg" under "/sdcard/ralderen/down" resolves to "/sdcard/ralderen/a.jpg" and is rejected.
     */
    private fun isInsideFolder(folder: String, name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        return try {
            // Canonical paths resolve ".." and symbolic links before the check.
            val base = File(folder).canonicalFile
            val target = File(base, name).canonicalFile
            // The trailing separator keeps a sibling like "/sdcard/ralderen/down2/x" from matching
            // the prefix "/sdcard/ralderen/down". A name of "." resolves to the folder itself and
            // also fails.
            target.path.startsWith(base.path + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * No data to load; everything happens in initView and the button chain.
     */
    override fun initData() {

    }

    override fun start() {

    }
}
