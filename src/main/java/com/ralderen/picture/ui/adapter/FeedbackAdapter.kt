/*
 * Builds every cell in code, with no layout file. Picture cells load their path through Glide, the
 * add cell is a grey label, and taps on either go to one listener with the position.
 */
package com.ralderen.picture.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

/**
 * The feedback pictures: one cell per picture path, then an "add" cell while there are fewer than
 * max. The list is the caller's, so addData also grows it.
 */
class FeedbackAdapter(
    private val context: Context,
    private val pictures: MutableList<String>,
    private val max: Int
) : RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    private var listener: ((view: View, position: Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    /**
     * notifyDataSetChanged redraws every cell, since one add can both insert a picture and remove
     * the add cell.
     */
    fun addData(path: String) {
        pictures.add(path)
        notifyDataSetChanged()
    }

    /**
     * With max 3, two pictures give 3 items, the last being the add cell, while three pictures
     * give 3 with no add cell.
     */
    override fun getItemCount() = if (pictures.size < max) pictures.size + 1 else pictures.size

    override fun getItemViewType(position: Int) = if (position < pictures.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = context.resources.displayMetrics.density
        val view = if (viewType == 0) {
            ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        } else {
            TextView(context).apply {
                text = "+\n添加图片"
                gravity = Gravity.CENTER
                setTextColor(Color.DKGRAY)
                setBackgroundColor(Color.LTGRAY)
            }
        }
        val margin = (4 * density).toInt()
        // Each cell is an 80 dp square with 4 dp margins; at density 2.0 that is 160 px with 8 px
        // margins.
        view.layoutParams = RecyclerView.LayoutParams((80 * density).toInt(), (80 * density).toInt())
            .apply { setMargins(margin, margin, margin, margin) }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < pictures.size) {
            Glide.with(context).load(pictures[position]).into(holder.itemView as ImageView)
        }
        // adapterPosition is read at tap time, so it stays right after the list shifts. A tap on
        // the add cell reports pictures.size, and with no listener set taps do nothing.
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
