/*
 * Handles the list of payment types from the server. It looks for the entry whose code equals
 * payCode and starts the matching flow: payItem with mode 0 for sand, or requestOrder with mode 2
 * for alipay. A missing or empty list shows a paused-recharge toast and hides the loading
 * indicator.
 */
package com.ralderen.picture.ui.activity

import com.ralderen.picture.bean.PayType
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.toast
import com.google.gson.Gson
import org.json.JSONObject

class RequestOrderListCallback(
    val payCode: String,
    val vipActivity: VipActivity,
    val id: Int
) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:" + data)
        val vipPayType =
            Gson().fromJson(data.toString(), PayType::class.java)
        if (!vipPayType?.data.isNullOrEmpty()) {
            for (i in 0 until vipPayType.data.size) {
                val item = vipPayType.data[i]
                // The first matching code wins, and break ends the loop. A match on any code other
                // than sand or alipay starts nothing.
                if (item.code == payCode) {
                    if (payCode == "sand") {
                        vipActivity.payItem(id, item.code, 0)
                    } else if (payCode == "alipay") {
                        vipActivity.requestOrder(id, item.code, 2)
                    }
                    break
                }
                vipActivity.hideLoading()
            }
        } else {
            toast(vipActivity, "暂停会员充值业务！")
            vipActivity.hideLoading()
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:" + meg)
        vipActivity.hideLoading()
    }

}
