/*
 * Renders VIP price options. Each DataBean shows its money, formatted by StringUtil.ifMoney, after
 * a yuan sign; its day_time followed by 天; and its avg text. A listener set through
 * setOnItemClickListener receives the row's position and purchase view when the purchase text is
 * tapped.
 */
package com.ralderen.picture.ui.adapter

import android.view.View
import android.widget.TextView
import com.ralderen.picture.R
import com.ralderen.picture.bean.VipListResponse
import com.ralderen.picture.utils.StringUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_vip_price),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        holder.setText(R.id.tvPrice, "¥${StringUtil.ifMoney(item.money)}")
        holder.setText(R.id.tvContent, "${item.day_time}天")
        holder.setText(R.id.tvRemark, item.avg)



        //快速模式的点击事件
        if (mOnItemClickListener != null) {
            // This handler is attached only if a listener exists at bind time, so the listener
            // must be set before data is bound; layoutPosition is read at tap time.
            holder.getView<TextView>(R.id.purchase).setOnClickListener {
                val layoutPosition = holder.layoutPosition
                if (mOnItemClickListener != null) {
                    mOnItemClickListener?.onItemClick(layoutPosition, holder.getView(R.id.purchase))
                }
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }
}
