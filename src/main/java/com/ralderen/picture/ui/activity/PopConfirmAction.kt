/*
 * Confirm button of the payment popup: it closes the popup, resets the activity's background alpha
 * to 1, and requests config for the channel in the shared selection. A value of 1 sends WeChat
 * with pay_wx, and 2 sends Alipay with pay_ali, both taken from the first channel.
 */
package com.ralderen.picture.ui.activity

import android.widget.Button
import com.ralderen.picture.ui.view.CustomPopWindow
import kotlin.jvm.internal.Ref

class PopConfirmAction(
    val popWindow: CustomPopWindow,
    val vipActivity: VipActivity,
    val selected: Ref.IntRef
): (Button) -> Unit{
    override fun invoke(view: Button) {
        popWindow.dissmiss()
        vipActivity.bgAlpha(1f)
        // 1：微信支付，2：支付宝支付
        when(selected.element) {
            1 -> vipActivity.requestConfig(
                selected.element,
                vipActivity.vipDataBean!!.channel[0].pay_wx
            )
            2 -> vipActivity.requestConfig(
                selected.element,
                vipActivity.vipDataBean!!.channel[0].pay_ali)
            else ->{
                // Any other selection value shows a failure toast and requests nothing.
                vipActivity.showToastFailure("已暂停支付业务")
            }
        }
    }

}
