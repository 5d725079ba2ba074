/*
 * Binds FormatBean items to rows that show the name, mirror isCheck as the selected state, and
 * forward taps. One name can be set with setName, and the row with that name is collapsed. The tap
 * listener is passed the row's position and its item view.
 */
package com.ralderen.picture.ui.adapter

import android.view.View
import android.widget.LinearLayout

import com.ralderen.picture.R
import com.ralderen.picture.bean.FormatBean
import com.ralderen.picture.utils.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FormatAdapter : BaseQuickAdapter<FormatBean, BaseViewHolder>(R.layout.item_format), LoadMoreModule {

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Starts empty, so no row is hidden until setName gives it a value.
     */
    private var name=""
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    override fun convert(holder: BaseViewHolder, item: FormatBean) {
        holder.setText(R.id.text, item.name)
        // The row named by setName is hidden; a recycled row is shown again.
        if (item.name == name) {
            holder.getView<LinearLayout>(R.id.item).visibility = View.GONE
          } else {
            holder.getView<LinearLayout>(R.id.item).visibility = View.VISIBLE
        }
        // The click handler is only attached when a listener exists at bind time, so
        // setBtnClickListener must be called before rows are bound.
        if (mOnItemClickListener != null) {
            holder.getView<LinearLayout>(R.id.item).click {
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.item))
            }
        }
        // The selection state is set on every bind, so a recycled row never keeps the previous
        // item's state.
        holder.getView<LinearLayout>(R.id.item).isSelected = item.isCheck

    }

    fun setName(name: String) {
        // Only rows bound after this call are compared against the new name; rows already shown
        // keep their visibility until they are bound again.
        this.name = name
    }

    //点击回调
    fun setBtnClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

}
