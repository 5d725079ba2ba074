/*
 * Shows a list of strings as buttons inside a bottom dialog. RecyclerView creates rows through
 * onCreateViewHolder and fills them through onBindViewHolder. A tap reports the row's position and
 * text to the ActionBottomDialog's item listener, then closes the given dialog.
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
import com.ralderen.picture.ui.view.ActionBottomDialog

class ActionBottomDialogListAdapter(
    c: Context,
    private val mList: List<String>?,
    private val actionBottomDialog: ActionBottomDialog,
    private val dialog: Dialog
) : RecyclerView.Adapter<ActionBottomDialogListAdapter.MyViewHolder>() {

    private val context: Context = c

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list binds nothing, which matches getItemCount reporting zero rows.
        if (mList == null) return
        holder.btDialog.text = mList[position]
        // The listener is checked when the row is bound, so a listener set afterwards only reaches
        // rows bound later.
        if (actionBottomDialog.mOnClickItemListener != null) {
            holder.btDialog?.setOnClickListener {
                // Reads the holder's current layout position at tap time rather than the bound
                // position, so the reported index and text follow the row if it has moved.
                var position = holder.layoutPosition
                actionBottomDialog.mOnClickItemListener!!.onItemClick(position, mList[position])
                // The dialog is dismissed only after the callback has run.
                dialog.dismiss()
            }

        }
    }

    override fun getItemCount(): Int {
        if (mList == null) return 0
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_rv_action_bottom_dialog, parent, false)
        return MyViewHolder(itemView)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var clickLayout: LinearLayout = view.findViewById(R.id.item_click_layout)
        var btDialog = view.findViewById<Button>(R.id.btDialog)
    }
}
