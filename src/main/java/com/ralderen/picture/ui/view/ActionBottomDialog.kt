/*
 * Call order matters: builder() creates the dialog and must run before show(). The list adapter is
 * handed this object and the dialog, not the listener itself, and setOnClickItemListener only
 * stores the listener on this object.
 */
package com.ralderen.picture.ui.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderen.picture.R
import com.ralderen.picture.ui.adapter.ActionBottomDialogListAdapter

/**
 * NoticeDialog's bottom-sheet twin: one button per string above a cancel button, at the bottom of the
 * screen. A tap on an item reports it to mOnClickItemListener and closes the dialog.
 */
class ActionBottomDialog(private val activity: Activity) {
    /**
     * Because dialog is lateinit, calling show() before builder() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private val mList = ArrayList<String>()
    var mOnClickItemListener: OnClickItemListener? = null

    /**
     * Call this before show() or setOnClickItemListener.
     */
    fun builder(list: MutableList<String>): ActionBottomDialog {
        // The items are copied, so later edits to the caller's list don't reach the dialog, and a
        // second builder() call replaces them.
        mList.clear()
        mList.addAll(list)
        // Each builder() call makes a new Dialog and points dialog at it.
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)
        val rvList = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ActionBottomDialogListAdapter(activity, mList, this@ActionBottomDialog, dialog)
        }
        val cancel = Button(activity).apply {
            text = "取消"
            setOnClickListener { dialog.dismiss() }
        }
        val view = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(rvList)
            addView(cancel)
        }
        dialog.setContentView(view)
        // Gravity and width are set after setContentView. MATCH_PARENT width with BOTTOM gravity
        // makes the sheet span the screen's full width at its foot.
        dialog.window!!.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    fun show() {
        dialog.show()
    }

    /**
     * Returns this so calls chain, as in builder(list).setOnClickItemListener(l).show().
     */
    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ActionBottomDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }
}
