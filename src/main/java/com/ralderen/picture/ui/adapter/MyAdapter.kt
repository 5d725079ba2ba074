/*
 * Shows a RecyclerView of images, with each row inflated from item_rvone and filled by passing an
 * Int from the private list to setImageResource.
 */
package com.ralderen.picture.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralderen.picture.R

class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {

    /**
     * Each entry is used as a drawable resource id; the row count equals its size, so an empty
     * list shows no rows.
     */
    private var list = mutableListOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.item_rvone, parent, false).let(::ViewHolder)


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.ivIcon.setImageResource(list[position])
    }

    override fun getItemCount() = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivIcon: ImageView = itemView.findViewById(R.id.iv_item_icon)
    }
}
