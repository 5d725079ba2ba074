/*
 * Shows each PublicBean's content as one full-width 13 sp line of text, built in code.
 */
package com.ralderen.picture.ui.adapter

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralderen.picture.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The VIP screen's remarks: one line of text per entry.
 */
class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(0) {

    /**
     * Overridden so the base adapter never inflates layout id 0; each row is a TextView with 4 dp
     * padding above and below.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val padding = (4 * parent.resources.displayMetrics.density).toInt()
        val text = TextView(parent.context).apply {
            textSize = 13f
            setPadding(0, padding, 0, padding)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return createBaseViewHolder(text)
    }

    /**
     * The cast holds because every holder wraps a TextView built in onCreateDefViewHolder.
     */
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        (holder.itemView as TextView).text = item.content
    }
}
