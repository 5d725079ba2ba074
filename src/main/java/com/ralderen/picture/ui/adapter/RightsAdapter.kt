/*
 * Binds each PublicBean in a load-more list using item_rv_rights: the content string goes to
 * tvContent and Glide loads item.id into the image view.
 */
package com.ralderen.picture.ui.adapter

import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {


        holder.setText(R.id.tvContent, item.content)
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))


    }

}
