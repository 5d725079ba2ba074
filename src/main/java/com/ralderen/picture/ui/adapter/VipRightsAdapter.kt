/*
 * Binds each PublicBean in a load-more list using item_rv_rights_vip, putting content in tvContent
 * and letting Glide load item.id into the image view; the ResourceAsColor lint check is suppressed
 * on convert.
 */
package com.ralderen.picture.ui.adapter

import android.annotation.SuppressLint
import com.ralderen.picture.R
import com.ralderen.picture.bean.PublicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipRightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_vip),
    LoadMoreModule {

    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {


        holder.setText(R.id.tvContent, item.content)
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))


    }

}
