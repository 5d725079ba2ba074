/*
 * Base for the app's screens: onCreate sets the subclass's layout, then runs initData, initView
 * and start in that order, so subclasses fill in these four hooks instead of overriding onCreate.
 * It owns one loading dialog, built on first use, reused by every show call and dismissed on
 * destroy. It also offers toast, toolbar and window-dimming helpers, and one OperateLock per
 * screen that drops a repeated tap on the same view.
 */
package com.ralderen.picture.base

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralderen.picture.R
import com.ralderen.picture.utils.Logger

abstract class BaseActivity : AppCompatActivity() {
    @JvmField
    val TAG: String = javaClass.simpleName

    fun String.logd() = Logger.d(TAG, this)

    val operateLock = OperateLock()

    private var loadingDialog: Dialog? = null
    private var loadingText: TextView? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the hooks so that initView can find its views, and start runs
        // last, once data and views are ready.
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    fun showLoading() = showDialog(null)

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoadings() = showDialog("加载中...")

    fun showLoadings(text: String?) = showDialog(text)

    fun hideLoadings() = hideLoading()

    private fun showDialog(text: String?) {
        if (isFinishing) return
        // Built only on the first call and kept in loadingDialog, so later calls just change the
        // label. loadingText is assigned in the same step.
        val dialog = loadingDialog ?: Dialog(this).also { d ->
            val box = LinearLayout(this)
            box.orientation = LinearLayout.VERTICAL
            box.gravity = Gravity.CENTER
            val pad = (24 * resources.displayMetrics.density).toInt()
            box.setPadding(pad, pad, pad, pad)
            box.addView(ProgressBar(this))
            loadingText = TextView(this).also { box.addView(it) }
            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            d.setContentView(box)
            loadingDialog = d
        }
        loadingText?.text = text
        // A null or empty label hides the TextView, so showLoading() shows the spinner alone.
        loadingText?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!dialog.isShowing) dialog.show()
    }

    fun showToastSuccess(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showToastFailure(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun setTop(title: String?) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<View>(R.id.toolbar_left_image_back)?.setOnClickListener { finish() }
    }

    /** Dims (alpha below 1) or restores the window behind a popup. */
    fun bgAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window goes with the activity instead
        // of outliving it.
        loadingDialog?.dismiss()
        super.onDestroy()
    }
}

/** Lets one action through per view within [interval] ms, so a double tap acts once. */
class OperateLock(private val interval: Long = 1000) {
    private var lastView: View? = null
    private var lastTime = 0L

    fun doing(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        // With interval 1000, taps on view A at 5000 and 5600 ms give true, then false. A refused
        // tap leaves lastTime unchanged, so a tap at 6000 passes, since 1000 is not below 1000. A
        // tap on another view in between resets the check.
        if (view === lastView && now - lastTime < interval) return false
        lastView = view
        lastTime = now
        return true
    }
}
