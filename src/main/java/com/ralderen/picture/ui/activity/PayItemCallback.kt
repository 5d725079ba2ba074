/*
 * Turns the server's payment-info reply into a payment launch, branching first on the channel code
 * given at construction and then on mode. With mode 1, the sxy and reapal channels open a WeChat
 * mini program through an IWXAPI bound to the configured WeChat app id. The other cases, and any
 * unmatched code, open a URL from the reply in a browser through an ACTION_VIEW intent. A reply
 * without data shows a paused-recharge toast instead, and network errors are only logged.
 */
package com.ralderen.picture.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.ralderen.picture.bean.PayItem
import com.ralderen.picture.utils.Logger
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Both code and mode are compared exactly as given, so an unknown code falls through to the final
 * redirectUrl browser branch.
 */
class PayItemCallback(
    val code: String,
    val vipActivity: VipActivity,
    val mode: Int
) : OkHttpUtils.HttpCallBack {
    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:" + data)
        val payItem = Gson().fromJson(data.toString(), PayItem::class.java)
        // The safe call treats a null parse result the same as a reply whose data field is
        // missing.
        if (payItem?.data != null) {
            if (code == "sand") {
                vipActivity.paymentInformation(payItem.data)
            } else if (code == "sxy") {
                if (mode == 1) {
                    val appID: String = vipActivity.config.wx_app_id
                    // A new IWXAPI is created for each launch and bound to config.wx_app_id.
                    val api: IWXAPI = WXAPIFactory.createWXAPI(vipActivity, appID)
                    val req = WXLaunchMiniProgram.Req()
                    //原始ID
                    req.userName = vipActivity.config.gh_ori_id
                    val encodedUrl =
                        Base64.encodeToString(payItem.data.redirectUrl?.toByteArray(), Base64.DEFAULT)
                    vipActivity.showToastSuccess("正在为你调起支付")
                    req.path = "pages/directPay/directPay?action=epPay&payUrl=" + encodedUrl
                    //拉起小程序页面的类型
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    api.sendReq(req)
                } else {
                    // The launch sits inside try/catch so that a device with no activity to handle
                    // the intent shows a toast instead of crashing. In that case, startActivity
                    // throws ActivityNotFoundException.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        val payUrl =
                            payItem.data.redirectUrl

                        intent.data = Uri.parse(payUrl)
                        vipActivity.showToastSuccess("正在为你调起支付")
                        vipActivity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(vipActivity, "当前手机未安装浏览器")
                    }
                }
            } else if (code == "sandH5") {
                // For sandH5, both modes do the same thing: they open code_url in a browser.
                if (mode == 1) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        val payUrl =
                            payItem.data.code_url

                        intent.data = Uri.parse(payUrl)
                        vipActivity.showToastSuccess("正在为你调起支付")
                        vipActivity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(vipActivity, "当前手机未安装浏览器")
                    }
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        val payUrl =
                            payItem.data.code_url

                        intent.data = Uri.parse(payUrl)
                        vipActivity.showToastSuccess("正在为你调起支付")
                        vipActivity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(vipActivity, "当前手机未安装浏览器")
                    }
                }
            } else if (code == "reapal") {
                if (mode == 1) {
                    val appID: String = vipActivity.config.wx_app_id
                    val api: IWXAPI = WXAPIFactory.createWXAPI(vipActivity, appID)
                    val req = WXLaunchMiniProgram.Req()
                    //原始ID
                    req.userName = payItem.data.appid_source
                    vipActivity.showToastSuccess("支付失败，请联系客服")
                    // The reapal path carries each order field from the reply as a query
                    // parameter, concatenated as-is in this fixed order.
                    req.path =
                        "pages/reapal/reapal?body=" + payItem.data.body + "&member_ip=" + payItem.data.member_ip + "&merchant_id=" + payItem.data.merchant_id + "&notify_url=" + payItem.data.notify_url + "&order_no=" + payItem.data.order_no + "&seller_email=" + payItem.data.seller_email + "&sign=" + payItem.data.sign + "&store_name=" + payItem.data.store_name + "&store_phone=" + payItem.data.store_phone + "&terminal_info=" + payItem.data.terminal_info + "&terminal_type=" + payItem.data.terminal_type + "&title=" + payItem.data.title + "&total_fee=" + payItem.data.total_fee + "&transtime=" + payItem.data.transtime
                    //拉起小程序页面的类型
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    api.sendReq(req)
                } else {
                    // With any mode other than 1, reapal opens code_url in the browser, not
                    // redirectUrl.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        val payUrl =
                            payItem.data.code_url

                        intent.data = Uri.parse(payUrl)
                        vipActivity.showToastSuccess("正在为你调起支付")
                        vipActivity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(vipActivity, "当前手机未安装浏览器")
                    }
                }


            } else {
                // Any code not matched above, including an empty one, sends redirectUrl to the
                // browser.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    val payUrl =
                        payItem.data.redirectUrl

                    intent.data = Uri.parse(payUrl)
                    vipActivity.showToastSuccess("正在为你调起支付")
                    vipActivity.startActivity(intent)
                } catch (e: Exception) {
                    toast(vipActivity, "当前手机未安装浏览器")
                }
            }
        } else {
            // This branch runs when the reply parsed but carried no data, and the toast announces
            // that recharge is paused.
            toast(vipActivity, "暂停会员充值业务！")
        }
    }

    /**
     * Failures are only logged. No toast appears, and the loading state is not changed here.
     */
    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:" + meg)
    }
}
