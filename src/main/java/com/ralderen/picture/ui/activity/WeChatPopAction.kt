/*
 * Handles a tap on the WeChat option in the payment popup: it marks WeChat as chosen, shows the
 * full mMoney amount on the button and the price label, hides the original-price line, and stores
 * 1 in the selection PopConfirmAction reads.
 */
package com.ralderen.picture.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralderen.picture.R
import com.ralderen.picture.utils.StringUtil
import kotlin.jvm.internal.Ref

class WeChatPopAction(
    val contentView: View,
    val vipActivity: VipActivity,
    val selected: Ref.IntRef
): (LinearLayout) -> Unit{
    override fun invoke(view: LinearLayout) {
        contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = false
        contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
        contentView.findViewById<Button>(R.id.op_button).text =
            "微信支付：" + StringUtil.ifMoney(vipActivity.mMoney) + "元"
        contentView.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(vipActivity.mMoney)
        // No discount is applied for WeChat, so the original-price text is filled with the same
        // amount and then hidden.
        contentView.findViewById<TextView>(R.id.op_original_price).text =
            "¥" + StringUtil.ifMoney(vipActivity.mMoney)
        contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
        selected.element = 1
    }
}
