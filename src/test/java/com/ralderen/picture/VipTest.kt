/*
 * Runs one signed-in visit to the VIP screen opened with a login extra. It covers the prices of
 * the three levels, both rows of level choices, the payment popup and its channel ticks, a
 * purchase that fails at the cashier, and an invalid exchange code. It ends by checking that none
 * of this bought anything: the stored VIP type is unchanged and the user detail has no
 * member_time.
 */
package com.ralderen.picture

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class VipTest : AppTestBase() {
    private fun toasted(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun levelsChoicePayPopupExchangeAndNoPurchase() {
        val token = signIn()
        val vipBefore = SaveUtil.vipType
        val vip = launch(VipActivity::class.java, Intent(app, VipActivity::class.java).putExtra("login", "login"))
        fun text(id: Int, root: View = vip.window.decorView) = root.findViewById<TextView>(id).text.toString()
        // Reading vipDataBean can throw before it is set, so runCatching turns that into false
        // until the data has arrived along with the third price and pay_version 2.
        waitFor { text(R.id.tvPrice3).isNotEmpty() && vip.pay_version == 2 && runCatching { vip.vipDataBean }.isSuccess }
        assertEquals(listOf("￥30", "￥68", "￥128"), listOf(R.id.tvPrice1, R.id.tvPrice2, R.id.tvPrice3).map { text(it) })
        assertEquals(listOf("30天", "90天", "365天"), listOf(R.id.tvRemark1, R.id.tvRemark2, R.id.tvRemark3).map { text(it) })
        assertEquals(listOf("￥60", "￥180", "￥720"), listOf(R.id.original1, R.id.original2, R.id.original3).map { text(it) })

        // Each row of level choices keeps a single selection and shows the chosen price with two
        // decimals, such as ￥128.00 for the third level.
        vip.findViewById<View>(R.id.newLinPrice3).performClick()
        assertEquals("￥128.00", text(R.id.newPrice))
        assertTrue(vip.findViewById<View>(R.id.newLinPrice3).isSelected && !vip.findViewById<View>(R.id.newLinPrice1).isSelected)
        vip.findViewById<View>(R.id.lin_price2).performClick()
        assertEquals("￥68.00", text(R.id.price))
        assertTrue(vip.findViewById<View>(R.id.lin_price2).isSelected && !vip.findViewById<View>(R.id.lin_price1).isSelected)

        vip.findViewById<View>(R.id.btn_purchase).performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val pop = popup.contentView
        // The popup opens on Alipay for the level chosen last, the second one: 90 days for 68.
        assertEquals("90天会员", text(R.id.op_time, pop))
        assertEquals("支付宝支付：68元", text(R.id.op_button, pop))
        pop.findViewById<View>(R.id.op_weChat_payment_item).performClick()
        assertEquals("微信支付：68元", text(R.id.op_button, pop))
        assertTrue(pop.findViewById<ImageView>(R.id.op_weChat_payment).isSelected && !pop.findViewById<ImageView>(R.id.op_aliPay).isSelected)
        pop.findViewById<View>(R.id.op_aliPay_item).performClick()
        assertEquals("支付宝支付：68元", text(R.id.op_button, pop))
        pop.findViewById<View>(R.id.op_aliPay_item).performClick() // already ticked: the tick stays
        assertTrue(pop.findViewById<ImageView>(R.id.op_aliPay).isSelected && !pop.findViewById<ImageView>(R.id.op_weChat_payment).isSelected)
        pop.findViewById<View>(R.id.op_weChat_payment_item).performClick()
        pop.findViewById<View>(R.id.op_button).performClick()
        assertFalse(popup.isShowing)
        toasted("收银台暂不可用，未完成支付")
        // The order request is read from the app's log under the tag test. WeChat gives pay_type
        // 1, and the second level gives level_id 2.
        val order = ShadowLog.getLogsForTag("test").last { it.msg.startsWith("获取订单信息") }.msg
        assertTrue(order, order.contains("\"pay_type\":1") && order.contains("\"level_id\":2"))

        vip.findViewById<EditText>(R.id.exchange_code).setText("VIP2024")
        vip.findViewById<View>(R.id.btExchange).performClick()
        toasted("兑换码无效")

        assertEquals(vipBefore, SaveUtil.vipType)
        assertFalse(call("/api/requestUserDetail", """{"token":"$token"}""").getAsJsonObject("data").has("member_time"))
        assertFalse(vip.isFinishing)
    }
}
