/*
 * Binds downloaded-file records to rows that show a type icon, title, time and size. Tapping the
 * more icon and tapping the row body go to two separate listeners, and each gets the position, the
 * tapped view and the record. Each empty field gets a fixed fallback text, so a recycled row never
 * shows the previous record's values.
 */
package com.ralderen.picture.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.ralderen.picture.R
import com.ralderen.picture.bean.DownloadListBean
import com.ralderen.picture.utils.DateUtil
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.isNotNull
import com.ralderen.picture.utils.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Home2Adapter : BaseQuickAdapter<DownloadListBean.DataBean, BaseViewHolder>(R.layout.item_rv_recoder),
    LoadMoreModule {


    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnLayoutListener: OnLayoutListener? = null
    private var mDeleteClickListener: OnDeleteClickLister? = null

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnDeleteClickLister {
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }

    override fun convert(holder: BaseViewHolder, item: DownloadListBean.DataBean) {

        // The icon is the resource id that FileUtil picks for the record's url, scaled with
        // fitCenter.
        Glide.with(context)
            .load(FileUtil.getFileTypeImageId(context, item.url))
            .fitCenter()
            .into(holder.getView<ImageView>(R.id.imageView))
        if (isNotNull(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            // A missing title shows a fixed placeholder string.
            holder.setText(R.id.tvTitle, "标题")
        }
        if (isNotNull(item.create_time)) {
            // create_time is taken as seconds and converted to a millisecond string for DateUtil,
            // for example "1600000000" becomes "1600000000000". A value that is not numeric makes
            // toLong throw.
            holder.setText(R.id.tvTime, DateUtil.TimeYMDHM((item.create_time.toLong() * 1000).toString()))
        } else {
            holder.setText(R.id.tvTime, "")
        }
        if (isNotNull(item.size)) {
            // The size text gets an M suffix, for example "2.5" shows as "2.5M". A missing size
            // shows "0M".
            holder.setText(R.id.tvSize, item.size+"M")
        } else {
            holder.setText(R.id.tvSize, "0M")
        }

        // The more-icon handler is attached only if a listener was set before this row was bound.
        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.ivMore).click {
                mOnItemClickListener?.onItemClick(
                    holder.layoutPosition,
                    holder.getView(R.id.ivMore),
                    item
                )
            }
        }
        // The row-body listener follows the same rule, so both setters have to be called before
        // data is shown.
        if (mOnLayoutListener != null) {
            holder.getView<LinearLayout>(R.id.layoutView).click {
                mOnLayoutListener?.onItemClick(
                    holder.layoutPosition,
                    holder.getView(R.id.layoutView),
                    item
                )
            }
        }

    }


    //点击回调
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    //点击回调
    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }
    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        this.mDeleteClickListener = listener
    }
}
