/*
 * Handles a tap on the Alipay option in the payment popup: it marks Alipay as chosen, shows the
 * original-price line and the discounted amount, and stores 2 in the shared selection that
 * PopConfirmAction later reads.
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

class AliPayPopAction(
    val contentView: View,
    val vipActivity: VipActivity,
    val selected: Ref.IntRef
): (LinearLayout) -> Unit{
    override fun invoke(view: LinearLayout) {
        contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
        contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = false
        contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
        // The Alipay amount is the base money minus the first channel's discount. For example, 30
        // minus 5 gives 25.0. Both strings must parse as numbers, and channel must not be empty.
        val money =
            vipActivity.mMoney.toDouble() - vipActivity.vipDataBean.channel[0].discount.toDouble()
        contentView.findViewById<Button>(R.id.op_button).text =
            "支付宝支付：" + StringUtil.ifMoney(money.toString()) + "元"
        contentView.findViewById<TextView>(R.id.op_price).text =
            StringUtil.ifMoney(money.toString())
        selected.element = 2
    }
}
