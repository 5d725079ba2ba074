/*
 * Handles the order-creation reply. Mode 1 parses it as a WeChatBean and hands it to wxPay. Any
 * other mode parses it as an OrderResponse and passes its data to executePay. After either path,
 * the loading indicator is hidden.
 */
package com.ralderen.picture.ui.activity

import com.ralderen.picture.bean.OrderResponse
import com.ralderen.picture.bean.WeChatBean
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

class RequestOrderCallback(
    val mode: Int,
    val vipActivity: VipActivity
): OkHttpUtils.HttpCallBack{
    override fun onSuccess(data: JSONObject) {
        val gson = Gson()
        Logger.d("requestOrder", "获取订单信息 data:" + data)
        if (mode == 1) {
            val weChatBean: WeChatBean? =
                gson.fromJson(data.toString(), WeChatBean::class.java)
            if (weChatBean == null) {
                return
            }

            Logger.d("requestOrder", "wxpay data:" + weChatBean)
            vipActivity.wxPay(weChatBean)
        } else {
            val response: OrderResponse? =
                gson.fromJson(data.toString(), OrderResponse::class.java)
            if (response == null) {
                return
            }
            vipActivity.executePay(response.data)
        }
        vipActivity.hideLoading()
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取订单信息 meg:" + meg)
        // On failure, the error is only logged, but the loading indicator is still hidden so the
        // screen is not left waiting.
        vipActivity.hideLoading()
    }
}
