/*
 * Shows a centered, full-width dialog that lists strings in a RecyclerView, with a cancel button
 * below. builder must run first: it copies the list, inflates the layout and creates the Dialog,
 * and show and every setter that touches the view or dialog use what it assigns. Calling them
 * before builder throws, because the lateinit fields are still unset. Each setter returns this so
 * calls can be chained.
 */
package com.ralderen.picture.ui.view

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderen.picture.R
import com.ralderen.picture.base.BaseActivity
import com.ralderen.picture.ui.adapter.NoticeDialogListAdapter
import com.ralderen.picture.utils.click

class NoticeDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    private val mList = ArrayList<String>()
    /**
     * Captured when the object is constructed; only its width is read, in builder.
     */
    private val display = activity.window.windowManager.defaultDisplay
    var mOnClickItemListener: OnClickItemListener? = null
    private lateinit var view: View

    private var mOnClickCancelListener: OnClickCancelListener? = null


    fun builder(list: MutableList<String>): NoticeDialog {
        // Clearing before copying means a second builder call replaces the items instead of
        // appending; the adapter is handed this same mList.
        mList.clear()
        mList.addAll(list)
        view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_notice, null)
        // Setting the minimum width to the full display width, together with MATCH_PARENT below,
        // makes the content span the screen.
        view.minimumWidth = display.width
        // 对话框
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)

        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity)
        // The adapter receives this instance and the dialog it may need to act on.
        val adapter = NoticeDialogListAdapter(activity, mList, this, dialog)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        //取消按钮
        view.findViewById<Button>(R.id.btDialogCancel).click {
            // Without a cancel listener the tap only closes the dialog.
            mOnClickCancelListener?.onCancelClick()
            dialog.dismiss()
        }

        // 对话框
        dialog.apply {
            setContentView(view)
            window!!.apply {

                setGravity(Gravity.CENTER)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // x and y are both set to 0, so the window sits exactly at the centered gravity
                // with no offset.
                val lp = attributes
                lp.x = 0
                lp.y = 0
                attributes = lp
            }
        }
        return this
    }

    fun show() {
        dialog.show()
    }

    //设置取消按钮的文字
    fun setCancelText(text: String): NoticeDialog {
        view.findViewById<Button>(R.id.btDialogCancel).text = text
        return this
    }

    //设置标题文字
    fun setTitleText(text: String): NoticeDialog {
        view.findViewById<TextView>(R.id.nt_title).text = text
        return this
    }


    /**
     * Applies only to the dialog from the latest builder call, since each call creates a new
     * Dialog; the listener fields, by contrast, persist across calls.
     */
    fun setCancelable(cancel: Boolean): NoticeDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): NoticeDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnClickCancelListener(mOnClickCancelListener: OnClickCancelListener): NoticeDialog {
        this.mOnClickCancelListener = mOnClickCancelListener
        return this
    }

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): NoticeDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }

    interface OnClickCancelListener {
        fun onCancelClick()
    }

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }
}
