/*
 * Lists strings as buttons inside a dialog. Tapping one passes its position and text to the
 * NoticeDialog's item listener, then dismisses the Dialog given to the constructor. A null list
 * counts as zero rows, and binding returns early on it.
 */
package com.ralderen.picture.ui.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralderen.picture.R
import com.ralderen.picture.ui.view.NoticeDialog

class NoticeDialogListAdapter(c: Context, private val mList: List<String>?, private val noticeDialog: NoticeDialog, private val dialog: Dialog) :
    RecyclerView.Adapter<NoticeDialogListAdapter.MyViewHolder>() {

    private val context: Context = c

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_notice_dialog, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (mList == null) {
            return
        }

        holder.btDialog.text = mList[position]

        // The listener is checked at bind time, so if it is set after a row is bound, that row
        // gets no click handler until it is bound again.
        if (noticeDialog.mOnClickItemListener != null) {
            holder.btDialog?.apply {
                this.setOnClickListener {
                    // layoutPosition is read when the click happens, so the index and text passed
                    // on match the row's current place.
                    val layoutPosition = holder.layoutPosition
                    val value = mList[layoutPosition]
                    noticeDialog.mOnClickItemListener!!.onItemClick(layoutPosition, value)
                    dialog.dismiss()
                }
            }
        }
    }

    override fun getItemCount() = mList?.size ?: 0

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var clickLayout: LinearLayout = view.findViewById(R.id.item_click_layout)
        var btDialog: Button = view.findViewById(R.id.btDialog)
    }
}
