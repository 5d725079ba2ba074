/*
 * Lists FileInfo entries with a type icon, name, time and readable size. The icon id comes from
 * FileUtil.getFileTypeImageId for the file path, and Glide fits it with fitCenter. Tapping a row's
 * layoutView passes its position, that view and the FileInfo to the OnLayoutListener.
 */
package com.ralderen.picture.ui.adapter

import android.view.View
import android.widget.LinearLayout
import com.ralderen.picture.R
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ZipShowAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_zip_show),
    LoadMoreModule {

    var mOnLayoutListener: OnLayoutListener? = null

    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        Glide.with(context)
            .load(FileUtil.getFileTypeImageId(context, item.filePath))
            .fitCenter()
            .into(holder.getView(R.id.imageView))

        holder.setText(R.id.tvTitle, item.fileName)
        holder.setText(R.id.tvTime, item.time)
        holder.setText(R.id.tvSize, FileUtil.FormetFileSize(item.fileSize))

        // The click handler is added only when a listener is already set at bind time; it reads
        // layoutPosition on tap, while item is the bound object captured here.
        if (mOnLayoutListener != null) {
            holder.getView<LinearLayout>(R.id.layoutView).click {
                val layoutPosition = holder.layoutPosition
                if (mOnLayoutListener != null) {
                    mOnLayoutListener?.onItemClick(layoutPosition, holder.getView(R.id.layoutView),item)
                }
            }
        }
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View,item:FileInfo)
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

}
