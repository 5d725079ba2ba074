/*
 * Binds PublicBean items to brand rows with load-more support from BaseQuickAdapter. Each row
 * shows its content text and an image that Glide loads from item.id.
 */
package com.ralderen.picture.ui.adapter

import android.widget.ImageView

import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BrandAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_brand), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Glide is given item.id directly as its load source.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
    }
}
