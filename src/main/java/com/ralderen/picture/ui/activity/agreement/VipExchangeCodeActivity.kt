/*
 * Shows one document page in a WebView under a white toolbar that has a title and a back arrow. It
 * reuses the activity_clause layout and its synthetic import, so layoutId and the import must stay
 * on the same layout. initView styles the toolbar and sets up the WebView; start loads the address
 * that AgreementUtil.getVipExchangeCode returns.
 */
package com.ralderen.picture.ui.activity.agreement

import android.view.View
import android.webkit.WebSettings

import androidx.core.content.ContextCompat

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.utils.AgreementUtil
import com.ralderen.picture.utils.click
import kotlinx.android.synthetic.main.activity_clause.*

class VipExchangeCodeActivity : BaseActivity() {
    override fun initData() {

    }
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initView() {
        // Only the title text is set here; the title color is left as the layout gives it.
        toolbar_title.text = "兑换码协议"
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_left_image_back.visibility = View.VISIBLE

        // finish() closes this activity directly, without going through onBackPressed.
        toolbar_left_image_back.click {
            finish()
        }

        val webSettings: WebSettings = webview.getSettings()
        webSettings.domStorageEnabled = true;
        webSettings.useWideViewPort = true; //设置此属性，可任意比例缩放。大视图模式
        webSettings.loadWithOverviewMode = true; //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSupportZoom(true); //是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true); //是否显示缩放按钮，默认false
        webSettings.setDisplayZoomControls(false); //隐藏内置的缩放控件
        // Cached copies are used even when they have expired, so a revised page may stay unseen
        // while an old copy is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true; //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // The settings above are applied again here with the same values. The later assignment
        // wins, so a value changed above needs the same change here.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Lets page audio and video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    override fun start() {
        webview!!.loadUrl(AgreementUtil.getVipExchangeCode(this))
    }
}
