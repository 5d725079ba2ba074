package com.ralderen.picture.ui.view

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ralderen.picture.ui.activity.agreement.ClauseActivity
import com.ralderen.picture.ui.activity.agreement.PrivateActivity

/**
 * The consent dialog shown before first use. The two links open the agreement pages; agreeing calls
 * onItemClick and declining calls onCancelClick. It can't be dismissed any other way.
 */
class ServiceDialog(private val activity: Activity) {
    private lateinit var dialog: AlertDialog
    private var mOnClickItemListener: OnClickItemListener? = null
    private var mOnCancelClickListener: OnCancelClickListener? = null

    fun builder(): ServiceDialog {
        val text = SpannableStringBuilder("欢迎使用！在使用前，请你仔细阅读")
        appendLink(text, "《用户协议》", ClauseActivity::class.java)
        text.append("和")
        appendLink(text, "《隐私政策》", PrivateActivity::class.java)
        text.append("。点击“同意”即表示你已阅读并同意上述协议。")
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        val content = TextView(activity).apply {
            this.text = text
            textSize = 15f
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(padding, padding / 2, padding, 0)
        }
        dialog = AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setView(content)
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> mOnCancelClickListener?.onCancelClick() }
            .setPositiveButton("同意") { _, _ -> mOnClickItemListener?.onItemClick() }
            .create()
        return this
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, page: Class<out Activity>) {
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(Intent(activity, page))
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun show() {
        dialog.show()
    }

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ServiceDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }

    fun setOnCancelListener(mOnCancelClickListener: OnCancelClickListener): ServiceDialog {
        this.mOnCancelClickListener = mOnCancelClickListener
        return this
    }

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
