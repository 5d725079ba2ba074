/*
 * Shows one picture file passed in as JSON, lets the user pick a target format, then sends the
 * picture for conversion and downloads the result. A tap on the button runs upload, which stores
 * the returned key and starts getPollings. getPollings calls itself until the state is 3 and then
 * calls download, which gets a storage URL, fetches the file with OkGo and opens FileZipActivity.
 * handleType and fileKey are shared by all three network calls. isFile makes a later tap skip the
 * upload once one has succeeded.
 */
package com.ralderen.picture.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.view.View

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.DownloadBean
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.bean.FormatBean
import com.ralderen.picture.bean.PollingsBean
import com.ralderen.picture.bean.SdkBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.constant.SdkApiConfig
import com.ralderen.picture.ui.adapter.FormatAdapter
import com.ralderen.picture.utils.DownloadUtils
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.MyLayoutManager
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.click
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.request.base.Request

import java.io.File

import kotlinx.android.synthetic.main.activity_img_show.*

import org.json.JSONObject

class ImgShowActivity : BaseActivity() {
    private var fileJson: String? = null
    private var name: String? = null
    private var isPhoto: Boolean = true
    private lateinit var fileInfo: FileInfo
    /**
     * Sent as handle_type by upload, getPollings and download. It is set from the "name" extra or
     * from the radio selection, and otherwise stays "img2jpg".
     */
    private var handleType = "img2jpg"
    /**
     * Set only when an upload succeeds. getPollings and download send it as file_key.
     */
    private var fileKey =""
    private var pictureBeans: MutableList<FormatBean> = ArrayList()
    private var pictureAdapter = FormatAdapter()
    private var num = -1
    override fun layoutId(): Int {
        return R.layout.activity_img_show
    }

    override fun initView() {
        setTop(SaveUtil.getSdkType().toString())
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            // fileInfo is lateinit, so upload and the views below depend on this assignment having
            // run.
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            name = intent.getStringExtra("name")
            // When a name is given, the radio row is hidden and the format comes from the label. A
            // label outside these four cases leaves handleType unchanged.
            if (name != null) {
                radioLv.visibility = View.INVISIBLE
                when (name) {
                    "图片转JPG" -> {
                        handleType = "img2jpg"
                    }
                    "图片转PNG" -> {
                        handleType = "img2png"
                    }
                    "图片转BMP" -> {
                        handleType = "img2bmp"
                    }
                    "图片转ICON" -> {
                        handleType = "img2icon"
                    }
                }
            }

            file_name.text = fileInfo.fileName
            file_size.text = FileUtil.FormetFileSize(fileInfo.fileSize)
            // If Glide cannot load the path, R.drawable.image is shown instead.
            Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(file_icon)
        }

        // Clearing first keeps the four labels from being added twice if initView runs again.
        pictureBeans.clear()
        pictureBeans.add(FormatBean("jpg"))
        pictureBeans.add(FormatBean("png"))
        pictureBeans.add(FormatBean("bmp"))
        pictureBeans.add(FormatBean("icon"))
        val layoutManager = MyLayoutManager()
        layoutManager.setAutoMeasureEnabled(true)
        imgRV.layoutManager = layoutManager
        pictureAdapter.setList(pictureBeans)
        pictureAdapter.notifyDataSetChanged()
        imgRV.adapter = pictureAdapter
        // The loop only matches checkedId against the group's children. For example, with format2
        // checked, i=0 does not match, i=1 does, and handleType becomes "img2png". If the check is
        // cleared (checkedId -1), no child matches and handleType keeps its last value.
        formatRG.setOnCheckedChangeListener { group, checkedId ->
            val childCount: Int = group.childCount
            var i=0
            if (childCount > 0) {
                while (true){
                    if (group.getChildAt(i).getId() == checkedId) {

                        when(checkedId){
                            R.id.format1 -> {
                                handleType = "img2jpg"
                            }
                            R.id.format2 -> {
                                handleType = "img2png"
                            }
                            R.id.format3 -> {
                                handleType = "img2bmp"
                            }
                            R.id.format4 -> {
                                handleType = "img2icon"
                            }
                        }
                    }

                    // The pre-increment stops the loop right after index childCount-1 has been
                    // checked.
                    if (++i >= childCount) {
                        break
                    }
                }

            }

        }
        // isFile starts true, so the first tap uploads. After a successful upload, a later tap
        // calls download directly with the stored fileKey.
        download.click {
            if (isFile){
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
        map["handle_type"] = handleType
        // option is always sent as an empty string.
        map["option"] = ""
        Logger.d(TAG,"upload: ++++++++++++"+map)
        OkHttpUtils.getInstance()
            .uploadFileHeader(
                SdkApiConfig.upload, map, file.name, file, object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upload+++++++++++++++++:$data")
                        val info = Gson().fromJson(data.toString(), SdkBean::class.java)
                        // Code 0 is treated as success. The key is kept, the button becomes a
                        // download button, and polling starts while the spinner stays open.
                        if (info.code == 0) {
                            fileKey = info.data.file_key
                            download.setText("前往下载")
                            isFile=false
                            showLoadings("转换中")
                            getPollings()
                        } else {
                            // The spinner closes and the server's error message is shown.
                            hideLoadings()
                            showToastFailure(info.msg)
                        }

                    }

                    // The spinner closes and only a log line is written. isFile stays true, so the
                    // next tap uploads again.
                    override fun onError(meg: String?) {
                        hideLoadings()
                        Logger.d("test", "upload+++++++++++++++++:$meg")

                    }

                }
            )
    }

    /**
     * Only the first entry of data is read. State 3 leads to download; states 1 and 4 send a new
     * request at once, with no delay or retry limit. Any other state ends with a failure toast.
     * The spinner stays open through every repeated poll.
     */
    private fun getPollings() {
        val map = HashMap<String, String>()
        map["handle_type"] = handleType
        map["file_key"] = fileKey
        OkHttpUtils.getInstance()
            .getFileJson(
                SdkApiConfig.getPollings, map, object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        val bean = Gson().fromJson(data.toString(), PollingsBean::class.java)
                        if (bean.getData()[0].getState() == 3) {
                            download();
                        } else if (bean.getData()[0].getState() == 1
                            ||bean.getData()[0].getState() == 4){
                            getPollings()
                        }else{
                            hideLoadings()
                            showToastFailure("转换失败")
                        }
                        Logger.d("test", "upload+++++++++++++++++ data:$data")

                    }

                    override fun onError(meg: String?) {
                        hideLoadings()

                        Logger.d("test", "upload+++++++++++++++++ meg:$meg")

                    }

                }
            )
    }

    /**
     * Posts handle_type, file_key and the saved token as JSON. The reply's data supplies oss_url
     * and oss_name for the file fetch.
     */
    private fun download(){
        val json = JSONObject()
        json.put("handle_type",handleType)
        json.put("file_key",fileKey)
        json.put("token",SaveUtil.getToken())

        DownloadUtils.getInstance().postJson(ApiConfig.download,json.toString(),object : DownloadUtils.HttpCallBack{
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                val info = Gson().fromJson(data.toString(), DownloadBean::class.java)
                // A reply without data (a refused download) closes the spinner and starts no
                // download.
                if (info?.getData()==null) {
                    hideLoadings()
                    showToastFailure("下载失败")
                    return
                }
                // setVipType runs as soon as the reply has data, before the file itself is
                // fetched.
                SaveUtil.setVipType()
                // The file is saved as path + oss_name, and that same full path is built again for
                // FileZipActivity.
                val path = Environment.getExternalStorageDirectory().path+"/ralderen/down/"
                // The spinner closes here and is reopened as "下载中" in onStart once OkGo begins the
                // request.
                hideLoadings()
                // Inside the anonymous callback, this refers to the callback object, so the
                // request is tagged with it and not with the activity.
                OkGo.get<File>(info.getData().getOss_url()).tag(this)
                    .execute(object : FileCallback(
                        path,
                        info.getData().getOss_name()
                    ) {
                        override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                            super.onStart(request)
                            Logger.d(TAG,"onStart: +++++++++++++")
                            showLoadings("下载中")
                        }
                        override fun onSuccess(response: com.lzy.okgo.model.Response<File>?) {
                            Logger.d(TAG,"onSuccess: +++++++++++++")
                            // FileZipActivity receives the saved file's info as JSON, the name's
                            // extension as type, and the remote URL as path. This activity then
                            // finishes.
                            val intent = Intent(this@ImgShowActivity, FileZipActivity::class.java)
                            intent.putExtra("file",Gson().toJson(FileUtil.getFileInfoFromFile(File(path+info.getData().getOss_name()))))
                            // The type is everything after the last dot, so "a.tar.gz" gives
                            // "gz". With no dot, lastIndexOf returns -1 and the whole name is
                            // passed.
                            intent.putExtra("type", info.getData().getOss_name().substring(info.getData().getOss_name().lastIndexOf(".")+1))
                            intent.putExtra("path",  info.getData().getOss_url())
                            startActivity(intent)
                            finish()
                        }
                        // A failed fetch only closes the spinner and logs. No message is shown to
                        // the user.
                        override fun onError(response: com.lzy.okgo.model.Response<File>) {
                            Logger.d(TAG,"onError: +++++++++++++")
                            hideLoadings()
                        }

                        override fun downloadProgress(progress: Progress) {
                            Logger.d(TAG,"downloadProgress: +++++++++++++"+progress)

                        }
                    })
            }

            // A failed request for the URL closes the spinner and only logs the message.
            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "download++++++++++++++++ meg:$meg")

            }

        })
    }

    /**
     * True until upload gets code 0. The button handler reads it to choose between upload and
     * download.
     */
    private var isFile=true
    /**
     * Nothing is loaded here; all setup happens in initView.
     */
    override fun initData() {
    }

    override fun start() {
    }
}
