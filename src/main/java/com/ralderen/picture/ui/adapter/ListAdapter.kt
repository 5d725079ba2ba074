/*
 * Binds PublicBean items to a selectable list. Each item's isSelected flag switches the text
 * colour, the row background and an indicator view. Taps report the position, the item and its
 * content to the listener, and changing the selection is left to that caller.
 */
package com.ralderen.picture.ui.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ListAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_list), LoadMoreModule {
    var prePos = 0

    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)

        // Both branches set all three properties, so a recycled row never keeps the other state's
        // styling.
        if (item.isSelected){
            holder.setTextColor(R.id.tvContent, ContextCompat.getColor(context, R.color.bt_color))
            holder.setBackgroundColor(R.id.lin, ContextCompat.getColor(context, R.color.white))
            holder.getView<View>(R.id.view).visibility=View.VISIBLE
        }else{
            holder.setTextColor(R.id.tvContent, ContextCompat.getColor(context, R.color.black))
            holder.setBackgroundColor(R.id.lin, ContextCompat.getColor(context, R.color.list_color))
            holder.getView<View>(R.id.view).visibility=View.GONE
        }

        // The handler is attached on every bind and reads the listener at tap time, so it works
        // even if the listener is registered after the rows are bound.
        holder.getView<LinearLayout>(R.id.lin).setOnClickListener {
            // The layout position is read when the row is tapped, not when it was bound.
            mOnItemClickListener?.onItemClick(holder.layoutPosition, item, item.content)

        }
    }


    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, data: String)
    }

    //点击回调
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }


}
