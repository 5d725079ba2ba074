/*
 * Shows one document page in a WebView under a white toolbar that has a title and a back arrow.
 * initView styles the toolbar, wires the arrow and sets up the WebView; start loads the address
 * that AgreementUtil.getPrivate returns for this context. The view properties come from the
 * activity_private synthetic import, so they resolve only while layoutId returns activity_private.
 */
package com.ralderen.picture.ui.activity.agreement

import android.view.View
import android.webkit.WebSettings

import androidx.core.content.ContextCompat

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.utils.AgreementUtil
import com.ralderen.picture.utils.click
import kotlinx.android.synthetic.main.activity_private.*

class PrivateActivity : BaseActivity() {
    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_private
    }

    override fun initView() {
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title?.text = "隐私政策"
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.visibility = View.VISIBLE

        // onBackPressed goes through the activity's normal back handling, so any override of it
        // also runs when the arrow is tapped.
        toolbar_left_image_back.click {
            onBackPressed()
        }

        // These settings belong to this webview, so every change applies to each later load in it,
        // including the load in start.
        val settings = webview.settings;
        settings.javaScriptEnabled = true;
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        //设置此属性，可任意比例缩放。大视图模式
        settings.useWideViewPort = true
        //和setUseWideViewPort(true)一起解决网页自适应问题
        settings.loadWithOverviewMode = true
        //是否可以缩放，默认true
        settings.setSupportZoom(true)
        //是否显示缩放按钮，默认false
        settings.builtInZoomControls = true
        //隐藏内置的缩放控件
        settings.displayZoomControls = false
        //优先使用缓存
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //设置可以访问文件
        settings.allowFileAccess = true
        //支持通过JS打开新窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        //支持自动加载图片
        settings.loadsImagesAutomatically = true
        //设置编码格式
        settings.defaultTextEncodingName = "utf-8"
        // The settings above are applied again here with equal values. The later assignment wins,
        // so a value changed above must also be changed here.
        settings.javaScriptCanOpenWindowsAutomatically = true;
        settings.javaScriptEnabled = true;
        settings.setSupportZoom(true);
        settings.builtInZoomControls = true;
        settings.useWideViewPort = true;
        settings.loadWithOverviewMode = true;
        settings.setAppCacheEnabled(true);
        settings.domStorageEnabled = true;
        settings.loadsImagesAutomatically = true;
        // Lets page audio and video start without a tap.
        settings.mediaPlaybackRequiresUserGesture = false;
    }

    override fun start() {
        webview!!.loadUrl(AgreementUtil.getPrivate(this))
    }
}
