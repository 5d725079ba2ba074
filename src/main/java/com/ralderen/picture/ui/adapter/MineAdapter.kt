/*
 * Binds each PublicBean row of a load-more list in layout_mine: Glide loads item.id into the image
 * view and the content string fills tvContent.
 */
package com.ralderen.picture.ui.adapter

import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_mine), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
    }
}
