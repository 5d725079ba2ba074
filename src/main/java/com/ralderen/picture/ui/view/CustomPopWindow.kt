package com.ralderen.picture.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow made through PopupWindowBuilder. It takes focus, and a touch outside or Back closes
 * it through the dismiss listener.
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var onDismissListener: PopupWindow.OnDismissListener? = null
        private var animationStyle = -1

        fun setView(view: View) = apply { this.view = view }

        fun size(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener) = apply { onDismissListener = listener }

        fun setAnimationStyle(style: Int) = apply { animationStyle = style }

        fun create(): CustomPopWindow {
            val popup = PopupWindow(context)
            popup.contentView = view
            popup.width = width
            popup.height = height
            popup.isFocusable = true
            popup.isOutsideTouchable = true
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.animationStyle = animationStyle
            popup.setOnDismissListener(onDismissListener)
            return CustomPopWindow(popup)
        }
    }
}
