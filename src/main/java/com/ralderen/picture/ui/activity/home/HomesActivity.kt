/*
 * Runs the home screen: tool tiles send members to a single-image picker and pass the picked image
 * to a conversion, PDF or compression screen, a short list shows downloaded files from the server,
 * and a bottom popup shares or deletes an entry. initData starts three server requests: the
 * download list, an SDK token and the membership state. onRestart reloads the list and the
 * membership state when the screen returns. Each request goes through OkHttpUtils.postJson, is
 * parsed with Gson, and its callback writes to the adapter, a SaveUtil field or a view.
 * SaveUtil.vipType gates every tool tile, and a storage permission grant gates opening any listed
 * file.
 */
package com.ralderen.picture.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.base.BaseApplication
import com.ralderen.picture.bean.DownloadListBean
import com.ralderen.picture.bean.SdkLoginBean
import com.ralderen.picture.bean.UploadVideoResponse
import com.ralderen.picture.bean.UserDetailBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.constant.SdkApiConfig
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.carw.GlideImageLoader
import com.ralderen.picture.ui.activity.carw.myPhotoPickConfig
import com.ralderen.picture.ui.activity.file.IMGCompressActivity
import com.ralderen.picture.ui.activity.file.Img2PdfActivity
import com.ralderen.picture.ui.activity.file.ImgShowActivity
import com.ralderen.picture.ui.activity.file.WebViewActivity
import com.ralderen.picture.ui.activity.file.ZipShowActivity
import com.ralderen.picture.ui.adapter.Home2Adapter
import com.ralderen.picture.ui.view.CircleImageView
import com.ralderen.picture.utils.BooleanUtil
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.ZipUtils
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.rain.crow.PhotoPick
import com.umeng.socialize.UMShareAPI

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_homes.*

import org.json.JSONObject

class HomesActivity : BaseActivity() {

    /**
     * Path of the image the picker last returned. It is overwritten on each pick and read right
     * away to build the file info for the next screen.
     */
    private var path: String = ""
    /**
     * Intent for the screen the picked image goes to. Every picker branch in initClick assigns it
     * before it is read, so the lateinit is always set when used.
     */
    private lateinit var intents: Intent
    private var mAdapter: Home2Adapter = Home2Adapter()
    /**
     * Holds the first three server entries when the server returns more than three. It stays empty
     * after a reply with three or fewer, because those go to the adapter directly.
     */
    private val list = ArrayList<DownloadListBean.DataBean>()
    /**
     * Bottom action popup, built once by setPopWindow at the end of initView. The item click shows
     * it, so it must exist before any row can be tapped.
     */
    private lateinit var popup: PopupWindow
    private lateinit var popupView: View
    /**
     * Entry the popup acts on. It is set in the item click just before the popup is shown, so the
     * share and delete handlers always read the row that opened it.
     */
    private lateinit var dataBean: DownloadListBean.DataBean
    override fun layoutId(): Int {
        return R.layout.activity_homes
    }

    /**
     * The three requests each have their own callback and none waits for another. Each result
     * lands in its own target: the adapter, SaveUtil.sdkToken or SaveUtil.vipType.
     */
    override fun initData() {
        getList()
        getSdkToken()
        requestMember()
    }

    /**
     * Refetches the list and the member flag, so changes made while another activity was in front
     * appear here. getSdkToken is not repeated.
     */
    override fun onRestart() {
        super.onRestart()
        getList()
        requestMember()
    }

    override fun initView() {

        // Each tile passes its label to initClick, which branches on the exact string. A label
        // changed here must also change in initClick's when branches and in its sdkHandleType map.
        functionLayout1.click { initClick("图片转JPG") }
        functionLayout2.click { initClick("图片转PNG") }
        functionLayout3.click { initClick("图片转BMP") }
        functionLayout4.click { initClick("图片转ICON") }
        startRecordLayout.click { initClick("图片转PDF") }
        format_convert.click { initClick("图片格式转换") }
        img_compress.click { initClick("图片压缩") }

        tvListMore.click {
            startActivity(Intent(this, FileListActivity::class.java))
        }
        go_vip.click {
            startActivity(Intent(this, VipActivity::class.java))
        }
        set_up.click {
            startActivity(Intent(this, UserActivity::class.java))
        }

        // The adapter takes two callbacks: setOnLayoutListener opens the local file, and
        // setOnItemClickListener opens the share and delete popup.
        fileList.layoutManager = LinearLayoutManager(this)
        fileList.adapter=mAdapter
        mAdapter.setOnLayoutListener(object : Home2Adapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // Files live under external storage in ralderen/down. Nothing is opened unless every
                // requested permission is granted.
                XXPermissions.with(this@HomesActivity)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>, all: Boolean) {
                            // When only some permissions are granted, all is false and the tap
                            // does nothing, with no message.
                            if (all) {
                                // The text before the last dot names the unzip folder, and the
                                // text after it is the suffix. For example, "photos.zip" gives
                                // fileName "photos", suffix "zip" and zipShow
                                // ".../ralderen/down/photos/"; "a.b.zip" gives "a.b" and "zip". A
                                // title without a dot is its own fileName and suffix.
                                val fileName = item.title.substringBeforeLast(".")
                                // This is the same base folder the share action in setPopWindow
                                // uses. Both build the file path as the base plus the raw title.
                                val path = Environment.getExternalStorageDirectory().path + "/ralderen/down/"
                                val zipShow=path+fileName+"/"
                                // itemPath is the downloaded file itself, while zipShow is the
                                // folder it extracts into.
                                val itemPath = path +item.title
                                val suffix = item.title.substring(item.title.lastIndexOf(".") + 1)
                                if (BooleanUtil.isFileExit(item.title)) {
                                    //跳转
                                    when (suffix) {
                                        "zip" -> {
                                            // Unzips only when no entry named fileName is found,
                                            // so a folder from an earlier tap is reused. A failed
                                            // extraction removes its partial folder and opens
                                            // nothing.
                                            if (!BooleanUtil.isFileExit(fileName)) {
                                                //开始解压
                                                try {
                                                    ZipUtils.unzipFile(itemPath, zipShow)
                                                } catch (e: IOException) {
                                                    e.printStackTrace()
                                                    // deleteRecursively returns false on a missing
                                                    // folder, so this cleanup also runs without error
                                                    // when nothing was written yet.
                                                    File(zipShow).deleteRecursively()
                                                    toast(this@HomesActivity, "解压失败")
                                                    // This returns from onGranted, so the
                                                    // ZipShowActivity start below is skipped.
                                                    return
                                                }
                                            }
                                            // ZipShowActivity receives the extraction folder, with
                                            // its trailing slash, not the archive.
                                            startActivity(
                                                Intent(this@HomesActivity, ZipShowActivity::class.java)
                                                    .putExtra("path", zipShow)
                                            )

                                        }
                                        "dwg", "dxf", "dwf", "tif", "emf", "gif" -> {
                                            // Suffix matching is case-sensitive. For example,
                                            // "PHOTO.GIF" yields "GIF", misses this branch and
                                            // every list below, and falls to the else branch.
                                            FileUtil.openFileByPath(this@HomesActivity, itemPath)
                                        }
                                        in arrayOf("wmv", "avi", "mp4", "mov", "flv", "mkv", "m4v") -> {
                                            // 使用播放器 打开
                                            startActivity(
                                                Intent(this@HomesActivity, PlayVideoActivity::class.java).putExtra("url", itemPath)
                                            )
                                        }
                                        else -> {
                                            // Video suffixes are caught above and go to
                                            // PlayVideoActivity as a local path under "url". Here,
                                            // with SaveUtil.qbSdk set, every remaining type opens
                                            // in WebViewActivity; without it, only the listed
                                            // image and pdf types do. Example: "notes.txt" opens
                                            // in WebViewActivity only when qbSdk is true,
                                            // otherwise through openFileByPath.
                                            if (SaveUtil.qbSdk || suffix in arrayOf("jpg", "jpeg", "png", "bmp", "wmf", "pdf")) {
                                                startActivity(
                                                    Intent(
                                                        this@HomesActivity,
                                                        WebViewActivity::class.java
                                                    ).putExtra(
                                                        "file",
                                                        Gson().toJson(FileUtil.getFileInfoFromFile(File(itemPath)))
                                                    )
                                                )
                                            } else {
                                                FileUtil.openFileByPath(this@HomesActivity, itemPath)
                                            }
                                        }
                                    }
                                } else {
                                    // The title check failed. Only a toast is shown, and no
                                    // download is attempted here.
                                    toast(this@HomesActivity, "本地文件不存在")
                                }
                            }
                        }

                        // never means the user chose not to be asked again, so only the system
                        // settings page can grant the permission. Both paths show the same toast.
                        override fun onDenied(permissions: List<String>, never: Boolean) {
                            if (never) {
                                PhotoPick.toast("请打开存储权限")
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(this@HomesActivity, permissions)
                            } else {
                                PhotoPick.toast("请打开存储权限")
                            }
                        }
                    })
            }
        })
        mAdapter.setOnItemClickListener(object : Home2Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // This must come before the popup is shown, because its share and delete handlers
                // read dataBean.
                dataBean = item
                popup.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                // Paired with the dismiss listener in setPopWindow, which calls bgAlpha(1F).
                bgAlpha(0.5f);
            }
        })

        // Called after the adapter listeners are set and before any tap can reach them, so popup
        // exists when the item click shows it.
        setPopWindow()
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // The layout is inflated with a null parent, so its root layout params are not applied.
        // The PopupWindow constructor and setWidth below decide its size.
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_view_dialog_back_bottm, null)
        popupView.findViewById<TextView>(R.id.tvSave).click {
            val path = Environment.getExternalStorageDirectory().path + "/ralderen/down/"
            val itemPath = path + dataBean.title
            // Shares the local copy under ralderen/down, built from the selected entry's title.
            FileUtil.shareFile(this, itemPath)

            popup.dismiss()
        }
        popupView.findViewById<TextView>(R.id.tvExit).click {
            // Posts the delete to the server only and does not touch the local file under
            // ralderen/down. The list refreshes only if the server replies with status 1.
            downloadDel(dataBean.id)
            popup.dismiss()
        }
        popupView.findViewById<LinearLayout>(R.id.exitCancel).click { popup.dismiss() }


        //创建PopupWindow实例
        popup = PopupWindow(
            popupView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popup.setFocusable(true)
        // Replaces the MATCH_PARENT width with the display's pixel width.
        popup.setWidth(getWindowManager().getDefaultDisplay().getWidth())
        popup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED)
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        popup.setTouchable(true)
        // Focusable and outside-touchable together let a tap outside the popup or the back key
        // dismiss it. Either way the dismiss listener runs.
        popup.setOutsideTouchable(true)
        // 设置动画效果
        popup.animationStyle = R.style.ActionCenter

        // Every dismissal path, whether a button or an outside tap, reaches this listener, so the
        // background dim is always undone.
        popup.setOnDismissListener {
            bgAlpha(1F)
        }
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    /**
     * Called from initData, from onRestart and after a successful delete. When SaveUtil.token is
     * null it sends nothing and the current rows stay.
     */
    fun getList() {
        if (SaveUtil.token != null) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "下载列表++++")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.downloadList, json.toString(), object : OkHttpUtils.HttpCallBack {
                    // Gson parses the whole reply, but only its data array is used.
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "下载列表+++ data:$data")
                        val bean = Gson().fromJson(data.toString(), DownloadListBean::class.java)
                        // A null data array returns before list.clear(), so the shown rows stay as
                        // they were. An empty array clears them.
                        if (bean.data == null) return
                        list.clear()
                        // The home screen shows at most three entries, and tvListMore opens the
                        // full list. Example: five entries show indexes 0 to 2. Exactly three
                        // entries are passed through as bean.data, and list stays empty.
                        if (bean.data.size > 3) {
                            list.add(bean.data[0])
                            list.add(bean.data[1])
                            list.add(bean.data[2])
                            mAdapter.setList(list)
                        } else {
                            mAdapter.setList(bean.data)
                        }

                        mAdapter.notifyDataSetChanged()
                    }

                    // Failures are only logged, and the adapter keeps its rows.
                    override fun onError(meg: String?) {
                        Logger.d("test", "下载列表 meg:$meg")
                    }
                })
        }

    }

    private fun downloadDel(id: Int) {
        // The loading indicator is hidden in both the success and the error callback.
        showLoading()
        val json = JSONObject()
        json.put("id", id)
        json.put("token", SaveUtil.token)
        Logger.d("test", "删除+++++ id:$id")
        OkHttpUtils.getInstance().postJson(ApiConfig.downloadDel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                hideLoading()
                Logger.d("test", "删除++++ data:$data")
                val bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                // Any other status leaves the list untouched and shows no message.
                if (bean.status == 1) {
                    getList()
                }
            }

            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "删除 meg:$meg")
            }
        })
    }

    /**
     * Non-members are sent to VipActivity and nothing else happens. Members get a storage and
     * camera permission request, then a single-image picker, then the screen their tile leads to.
     */
    private fun initClick(content: String) {
        // In this file only requestMember's callback sets vipType, so a tap before that reply
        // arrives sends even a member to VipActivity.
        if (SaveUtil.vipType) {
            when (content) {
                "图片转PDF", "图片格式转换", "图片压缩" -> {
                    XXPermissions.with(this)
                        .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                        .permission(Permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                if (all) {
                                    // maxPickSize(1) caps the pick at one image, so the callback
                                    // loop normally starts one screen. path and intents are fields
                                    // overwritten on each pass.
                                    myPhotoPickConfig.Builder(this@HomesActivity)
                                        .imageLoader(GlideImageLoader())
                                        .spanCount(myPhotoPickConfig.GRID_SPAN_COUNT)
                                        .pickMode(myPhotoPickConfig.MODE_PICK_MORE)
                                        .maxPickSize(1)
                                        .setMimeType(1)
                                        .showCamera(true)
                                        .clipCircle(false)
                                        .showOriginal(false)
                                        .startCompression(true)
                                        .setCallback { list ->
                                            for (index in list.indices) {
                                                // Uses the compressed copy when the picker produced
                                                // one (startCompression is on) and otherwise the
                                                // original.
                                                val imgPath =
                                                    if (list[index].compressionPath != null) {
                                                        list[index].compressionPath
                                                    } else {
                                                        list[index].originalPath
                                                    }
                                                path = imgPath

                                                // Each of the three labels that reach this branch
                                                // has a case here, so intents is always assigned
                                                // before it is used below.
                                                when (content) {
                                                    "图片格式转换" -> {
                                                        intents =
                                                            Intent(
                                                                this@HomesActivity,
                                                                ImgShowActivity::class.java
                                                            )
                                                    }
                                                    "图片转PDF" -> {
                                                        intents =
                                                            Intent(
                                                                this@HomesActivity,
                                                                Img2PdfActivity::class.java
                                                            )
                                                    }
                                                    "图片压缩" -> {
                                                        intents =
                                                            Intent(
                                                                this@HomesActivity,
                                                                IMGCompressActivity::class.java
                                                            )
                                                    }
                                                }
                                                // The next screen gets this image's file info as
                                                // JSON under "file", plus "isPhoto" set to true.
                                                // Unlike the four fixed conversions, no "name" extra
                                                // is sent.
                                                intents
                                                    .putExtra(
                                                        "file",
                                                        Gson().toJson(
                                                            FileUtil.getFileInfoFromFile(
                                                                File(path)
                                                            )
                                                        )
                                                    )
                                                    .putExtra("isPhoto", true)
                                                startActivity(intents)
                                            }

                                        }
                                        .build()
                                }
                            }

                            override fun onDenied(permissions: List<String>, never: Boolean) {
                                if (never) {
                                    PhotoPick.toast("请打开存储权限")
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(this@HomesActivity, permissions)
                                } else {
                                    PhotoPick.toast("请打开存储权限")
                                }
                            }
                        })
                }


                "图片转ICON", "图片转BMP", "图片转JPG", "图片转PNG" ->
                    XXPermissions.with(this)
                        .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                        .permission(Permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                if (all) {
                                    myPhotoPickConfig.Builder(this@HomesActivity)
                                        .imageLoader(GlideImageLoader())
                                        .spanCount(myPhotoPickConfig.GRID_SPAN_COUNT)
                                        .pickMode(myPhotoPickConfig.MODE_PICK_MORE)
                                        .maxPickSize(1)
                                        .setMimeType(1)
                                        .showCamera(true)
                                        .clipCircle(false)
                                        .showOriginal(false)
                                        .startCompression(true)
                                        .setCallback { list ->
                                            for (index in list.indices) {
                                                val imgPath =
                                                    if (list[index].compressionPath != null) {
                                                        list[index].compressionPath
                                                    } else {
                                                        list[index].originalPath
                                                    }
                                                path = imgPath
                                                // All four fixed conversions open ImgShowActivity,
                                                // and the "name" extra holding the tile label is the
                                                // only extra that tells them apart.
                                                intents =
                                                    Intent(this@HomesActivity, ImgShowActivity::class.java)
                                                intents
                                                    .putExtra(
                                                        "file",
                                                        Gson().toJson(
                                                            FileUtil.getFileInfoFromFile(
                                                                File(path)
                                                            )
                                                        )
                                                    )
                                                    .putExtra("isPhoto", true)
                                                    .putExtra("name", content)
                                                startActivity(intents)
                                            }

                                        }
                                        .build()
                                }
                            }

                            override fun onDenied(permissions: List<String>, never: Boolean) {
                                if (never) {
                                    PhotoPick.toast("请打开存储权限")
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(this@HomesActivity, permissions)
                                } else {
                                    PhotoPick.toast("请打开存储权限")
                                }
                            }
                        })


            }
            // These assignments run right after the permission request is issued, before any grant
            // or pick, whatever the outcome. Example: "图片转PNG" stores "img2png". "图片格式转换" has no
            // key in the map, so sdkHandleType becomes null.
            SaveUtil.sdkType = content
            SaveUtil.sdkHandleType = mapOf(
                "图片转PDF" to "img2pdf", "图片压缩" to "imgcompress", "图片转JPG" to "img2jpg",
                "图片转PNG" to "img2png", "图片转BMP" to "img2bmp", "图片转ICON" to "img2icon"
            )[content]
        } else {
            startActivity(Intent(this, VipActivity::class.java))
        }
    }

    /**
     * Fetches the user profile for the header: the avatar goes into head_view through Glide with
     * the application context, and the name goes into tvName. Null data returns early and leaves
     * both views unchanged.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 request")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data == null) return
                    Glide.with(BaseApplication.mContext).load(bean.data.avatar).into(findViewById<CircleImageView>(R.id.head_view))
                    findViewById<TextView>(R.id.tvName)?.text = bean.data.name
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    /**
     * Logs in to the SDK service with a fixed account and stores the token in SaveUtil.sdkToken.
     * Errors and refusals are ignored, so sdkToken keeps its previous value.
     */
    private fun getSdkToken() {
        val json = JSONObject()
        json.put("email", "user@mail.example")
        json.put("password", "YOUR_SDK_PASSWORD")
        OkHttpUtils.getInstance()
            .postJson(SdkApiConfig.loginToken, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "getSdkToken success")
                    val bean = Gson().fromJson(data.toString(), SdkLoginBean::class.java)
                    if (bean.data != null) SaveUtil.sdkToken = bean.data.token
                }

                override fun onError(meg: String?) {}
            })
    }

    /**
     * 会员状态: a member whose member_time (seconds) has not run out gets the free try back.
     */
    private fun requestMember() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // data and member_time may each be null. The safe call turns either case into
                // null, which skips the update.
                val memberTime = Gson().fromJson(data.toString(), UserDetailBean::class.java).data?.member_time
                // member_time is in seconds, so the clock is divided by 1000 before the
                // comparison. Example: a member_time 100 seconds ahead of now sets vipType, while
                // a past or equal value does nothing. This method only ever sets the flag to true.
                if (memberTime != null && memberTime.toLong() > System.currentTimeMillis() / 1000) {
                    SaveUtil.vipType = true
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "会员状态 meg:$meg")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to UMShareAPI after super, so share flows started from this screen
        // receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


}
