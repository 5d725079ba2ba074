/*
 * Binds PublicBean items to function tiles with load-more support. Each tile shows an image that
 * Glide loads from item.id and the item's content text. A tap reports the position, the item and
 * its content to the registered listener.
 */
package com.ralderen.picture.ui.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout

import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.ralderen.picture.utils.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FunctionAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_function), LoadMoreModule {
    lateinit var mActivity: Activity
    lateinit var intent: Intent
    var path=""
    fun setActivity(activity: Activity) {
        mActivity = activity
    }
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)

        // The handler is attached on every bind and reads the listener when tapped, so a listener
        // set after binding still receives taps; without one, a tap does nothing.
        holder.getView<LinearLayout>(R.id.item).click {
            // The content string is passed separately even though it is also reachable through
            // item.
            mOnItemClickListener?.onItemClick(holder.layoutPosition, item, item.content)
        }
    }


    interface OnItemClickListener {
        /**
         * data carries item.content for the tapped tile.
         */
        fun onItemClick(pos: Int, item: PublicBean, data: String)
    }

    //点击回调
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

}
