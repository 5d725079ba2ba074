/*
 * Shows the user's download list from the server and acts on a chosen entry. getList posts the
 * stored token and puts the parsed list into Home2Adapter, and it runs on start, on
 * pull-to-refresh and on load-more. The adapter has two listeners: one asks for the all-files
 * storage permission and passes the item to ItemPermissionCallback to open it locally; the other
 * stores the item in dataBean and shows a bottom popup for sharing or deleting it. Deleting calls
 * downloadDel, which reloads the list through getList when the server reports success.
 */
package com.ralderen.picture.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.DownloadListBean
import com.ralderen.picture.bean.PublicBean
import com.ralderen.picture.bean.UploadVideoResponse
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.adapter.Home2Adapter
import com.ralderen.picture.ui.view.ShareDialog
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.SaveUtil
import com.ralderen.picture.utils.click
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.umeng.socialize.UMShareAPI

import kotlinx.android.synthetic.main.layout_home_2.*

import org.json.JSONObject

class FileListActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    override fun initData() {
        getList()
    }

    override fun initView() {
        setTop("文件列表")
        // The adapter instance is created with the field, so it exists before initView attaches it
        // here.
        recyList.layoutManager = LinearLayoutManager(this)
        recyList.adapter = mAdapter

        // Refresh and load-more both re-fetch the whole list through getList, which replaces the
        // adapter's contents; no page or offset is sent.
        refreshLayout.setOnRefreshListener {
            getList()
        }
        refreshLayout.setOnLoadMoreListener {
            getList()
        }
        // Tapping an item's layout opens the file: ItemPermissionCallback takes over once the
        // permission result arrives.
        mAdapter.setOnLayoutListener(object : Home2Adapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                XXPermissions.with(this@FileListActivity)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(ItemPermissionCallback(item, this@FileListActivity))
            }

        })
        // The second listener records the tapped item before showing the popup, so the popup's
        // buttons act on that item.
        mAdapter.setOnItemClickListener(object : Home2Adapter.OnItemClickListener{
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                dataBean = item
                popup.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                // bgAlpha(0.5f) here is paired with bgAlpha(1f) in the popup's dismiss listener,
                // so every way of closing the popup restores the value.
                bgAlpha(0.5f)
            }

        })
        // The popup is built once here; the listeners above only use it when tapped, which is
        // after this call.
        setPopWindow()
    }

    private val recommendList = mutableListOf<PublicBean>()

    private var mAdapter = Home2Adapter()

    override fun start() {
    }

    private lateinit var popupView: View
    private lateinit var popup: PopupWindow

    /**
     * Inflates the bottom action popup and wires its three buttons; each button dismisses the
     * popup after it acts.
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_view_dialog_back_bottm, null)
        click(popupView.findViewById<TextView>(R.id.tvSave)){
            // Shares the selected entry's url and title through ShareDialog.
            ShareDialog(this@FileListActivity).builder(dataBean.url, dataBean.title, "", true).show()
            popup.dismiss()
        }
        click(popupView.findViewById<TextView>(R.id.tvExit)){
            // Asks the server to delete the selected entry by its id.
            downloadDel(dataBean.id)
            popup.dismiss()
        }
        click(popupView.findViewById<LinearLayout>(R.id.exitCancel)){
            popup.dismiss()
        }
        popup = PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popup.isFocusable = true
        // Setting the width to the display width replaces the MATCH_PARENT width given to the
        // constructor.
        popup.width = windowManager.defaultDisplay.width
        popup.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        popup.isTouchable = true
        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.ActionCenter
        popup.setOnDismissListener { bgAlpha(1f) }
        if (popup.isShowing) popup.dismiss()

    }

    /**
     * Does nothing without a saved token; otherwise posts the token to downloadList and shows the
     * parsed data in full.
     */
    fun getList() {
        if (null != SaveUtil.getToken()) {
            val json = JSONObject()
            Logger.d("test", "下载列表 json:" + json)
            json.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.downloadList, json.toString(), object :
                    OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "下载列表 data:" + data)
                    val downloadListBean = Gson().fromJson<DownloadListBean>(data.toString(), DownloadListBean::class.java)
                    mAdapter.setList(downloadListBean.data)
                    mAdapter.notifyDataSetChanged()
                    // Both the success and error paths end the refresh and load-more states, so
                    // the indicator stops either way.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "下载列表 meg:" + meg)
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
        }
    }

    /**
     * Deletes one download by id; showLoading here is matched by hideLoading on both the success
     * and error paths.
     */
    private fun downloadDel(id : Int) {
        if (null != SaveUtil.getToken()) {
            showLoading()
            val json = JSONObject()
            json.put("id", id)
            Logger.d("test", "删除 json:" + json)
            json.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.downloadDel, json.toString(), object :
                    OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "删除 data:" + data)
                    val uploadVideoResponse = Gson().fromJson<UploadVideoResponse>(data.toString(), UploadVideoResponse::class.java)
                    // Only status 1 triggers a reload; any other status hides the loading view and
                    // leaves the list as it was.
                    if (uploadVideoResponse.status == 1) {
                        getList()
                    }
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    Logger.d("test", "删除 meg:" + meg)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to UMShareAPI so the Umeng share flow started from
        // ShareDialog can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Read by the popup's share and delete buttons and set only by the item-click listener, so
     * those buttons must not run before an item has been tapped.
     */
    private lateinit var dataBean: DownloadListBean.DataBean
}
