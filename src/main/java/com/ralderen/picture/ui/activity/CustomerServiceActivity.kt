/*
 * Shows a customer-service contact screen with a white toolbar and a black back arrow, and lets
 * the user copy the shown contact text to the system clipboard. requestService, called from start,
 * writes an email into tvContent1, so the copy button copies whatever the request last put there.
 */
package com.ralderen.picture.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.ImageButton
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.bean.ServiceBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.click
import com.ralderen.picture.utils.toast
import com.google.gson.Gson

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_customer_service.*

import org.json.JSONObject

class CustomerServiceActivity : BaseActivity() {
    override fun initView() {
        setTop("客服")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click { onBackPressed() }
        // Reads tvContent1 at click time rather than at setup, so an email filled in later by
        // requestService is what gets copied.
        ivCopy1.click {
            // 获取剪贴板管理器：
            val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData: ClipData = ClipData.newPlainText("Label", tvContent1.text.toString())
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            toast("复制成功")
        }

    }

    /**
     * Sends the request with an empty parameter map; the JSONObject is turned back into a string
     * so Gson can map it onto ServiceBean.
     */
    private fun requestService() {
        val map = HashMap<String, String>()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestService, map, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ServiceBean::class.java)
                // Only the first entry of data is used; a null or empty list falls back to a fixed
                // address, so the text view is set either way.
                if (!bean.data.isNullOrEmpty())
                    tvContent1.text = bean.data!![0].email
                else
                    tvContent1.text = "service@mail.example"
            }

            override fun onError(meg: String?) {
            }
        })
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun start() {
        requestService()
    }


}
