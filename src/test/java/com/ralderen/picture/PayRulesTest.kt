/*
 * Tests VipActivity's payment callbacks and the money and size formatters without real payment
 * services. Each callback gets a prepared JSON reply and is judged by its toast, the browser
 * intent it starts or the request it sends. Tests that need outgoing requests point ApiConfig.BASE
 * at a loopback recorder, which stores each path and body in requests for sent() to read back by
 * path. Each recorder is kept in recorders and stopped after every test. The last test expects
 * OkHttpUtils to report three kinds of failed POST through onError on the main thread.
 */
package com.ralderen.picture

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ralderen.picture.bean.ConfigBean
import com.ralderen.picture.bean.PayDataBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.PayItemCallback
import com.ralderen.picture.ui.activity.PopConfirmAction
import com.ralderen.picture.ui.activity.RequestOrderCallback
import com.ralderen.picture.ui.activity.RequestOrderListCallback
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.view.CustomPopWindow
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.OkHttpUtils
import com.ralderen.picture.utils.StringUtil
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

// The WeChat SDK's classes carry no stack maps; Robolectric's instrumentation rewrites them so the JVM can load them.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class PayRulesTest : AppTestBase() {
    private val recorders = mutableListOf<HttpServer>()
    /**
     * A copy-on-write list, because recorder handler threads append to it while the test thread
     * reads it inside waitFor.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, String>>()

    @After
    fun stopRecorders() = recorders.forEach { it.stop(0) }

    /** A tiny server that records each request (path, body) and answers [replies] by path, else 404. */
    private fun recorder(vararg replies: Pair<String, String>): String {
        // Port 0 lets the system choose a free port, which is read back from server.address for
        // the returned URL; backlog 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            requests += path to ex.requestBody.reader().readText()
            // A path with no reply gets {} and status 404, which is what every request gets from
            // vipOnRecorder.
            val reply = replies.toMap()[path]
            val bytes = (reply ?: "{}").toByteArray()
            ex.sendResponseHeaders(if (reply != null) 200 else 404, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        recorders += server
        return "http://localhost:${server.address.port}"
    }

    private fun vipOnRecorder(): VipActivity {
        ApiConfig.BASE = recorder()
        return launch(VipActivity::class.java)
    }

    /**
     * Keeps requests to /api/<path> in arrival order and parses each body as a JSON object; a body
     * that is not JSON throws here.
     */
    private fun sent(path: String) = requests.filter { it.first == "/api/$path" }.map { JSONObject(it.second) }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun moneyAndFileSizeTexts() {
        // ifMoney drops trailing zeros and a bare point, passes non-numbers through and turns null
        // into an empty string, so 29.90 gives 29.9.
        assertEquals(listOf("30", "29.9", "25", "100", "0.5", "abc", ""),
            listOf("30.00", "29.90", "25.0", "100", "0.50", "abc", null).map(StringUtil::ifMoney))
        // Sizes below 1024 stay whole bytes; larger ones get two decimals in KB, MB or GB, so 1536
        // bytes is 1536 / 1024 = 1.50KB.
        assertEquals(listOf("0B", "1023B", "1.00KB", "1.50KB", "1.00MB", "1.00GB", "5.00GB"),
            listOf(0L, 1023L, 1024L, 1536L, 1L shl 20, 1L shl 30, 5L shl 30).map(FileUtil::FormetFileSize))
    }

    @Test
    fun payItemDispatchesByChannel() {
        val vip = launch(VipActivity::class.java)
        vip.config = Gson().fromJson("""{"wx_app_id":"wx1","gh_ori_id":"gh1"}""", ConfigBean::class.java)
        val reply = JSONObject("""{"data":{"redirectUrl":"http://localhost/r","code_url":"http://localhost/c"}}""")
        PayItemCallback("sand", vip, 0).onSuccess(reply)
        assertEquals("收银台暂不可用，未完成支付", toast())
        // Each triple is merchant code, mode and expected path, where /r is redirectUrl and /c is
        // code_url. With these modes, sandH5 and reapal open code_url, while sxy and any other
        // code open redirectUrl.
        for ((code, mode, url) in listOf(Triple("sxy", 0, "/r"), Triple("sandH5", 1, "/c"), Triple("reapal", 0, "/c"), Triple("other", 1, "/r"))) {
            PayItemCallback(code, vip, mode).onSuccess(reply)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(code, "http://localhost$url", intent.dataString)
            assertTrue(intent.action == Intent.ACTION_VIEW && intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
        // With mode 1, sxy and reapal start no browser and only toast their message.
        for ((code, text) in listOf("sxy" to "正在为你调起支付", "reapal" to "支付失败，请联系客服")) {
            ShadowToast.reset()
            PayItemCallback(code, vip, 1).onSuccess(reply)
            assertEquals(text, toast())
            assertNull(shadowOf(app).nextStartedActivity)
        }
        PayItemCallback("sand", vip, 0).onSuccess(JSONObject("""{"status":0}"""))
        assertEquals("暂停会员充值业务！", toast())
    }

    @Test
    fun orderListSendsSandToPayItemAndAlipayToOrder() {
        val vip = vipOnRecorder()
        val types = JSONObject("""{"data":[{"code":"alipay"},{"code":"sand"}]}""")
        // The assertions below require that a sand list sends requestPayItem with pay_type 0 and
        // level_id 3. An alipay list sends requestOrder with pay_type and level_id both 2.
        RequestOrderListCallback("sand", vip, 3).onSuccess(types)
        RequestOrderListCallback("alipay", vip, 2).onSuccess(types)
        waitFor { sent("requestPayItem").isNotEmpty() && sent("requestOrder").isNotEmpty() }
        val item = sent("requestPayItem").single()
        assertEquals(listOf("sand", 0, 3), listOf(item.get("merchant_type"), item.get("pay_type"), item.get("level_id")))
        val order = sent("requestOrder").single()
        assertEquals(listOf("alipay", 2, 2), listOf(order.get("merchant_type"), order.get("pay_type"), order.get("level_id")))
        RequestOrderListCallback("sand", vip, 3).onSuccess(JSONObject("{}"))
        assertEquals("暂停会员充值业务！", toast())
    }

    @Test
    fun orderReplyIsReadAsWeChatForMode1ElseAsOrderText() {
        val vip = launch(VipActivity::class.java)
        val wx = JSONObject("""{"status":1,"data":{"appId":"wx1","partnerId":"p","prepayId":"o1","nonceStr":"n",
            "timeStamp":"1","packageValue":"Sign=WXPay","sign":"S"}}""")
        vip.showLoading()
        RequestOrderCallback(1, vip).onSuccess(wx)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Mode 2 reads the same WeChat-shaped reply another way, and Gson rejects it.
        assertThrows(JsonSyntaxException::class.java) { RequestOrderCallback(2, vip).onSuccess(wx) }
    }

    @Test
    fun popupConfirmRequestsTheChosenChannel() {
        val vip = vipOnRecorder()
        vip.vipDataBean = Gson().fromJson("""{"channel":[{"pay_wx":"wxch","pay_ali":"alich"}]}""", PayDataBean::class.java)
        val popup = CustomPopWindow.PopupWindowBuilder(vip).setView(View(vip)).create()
        // Ref.IntRef is how Kotlin hands a captured mutable Int to the action. Of choices 1 to 3,
        // one toasts the paused message and the other two each send requestConfig, with the types
        // wxch and alich from the first channel entry.
        for (choice in 1..3) PopConfirmAction(popup, vip, Ref.IntRef().apply { element = choice }).invoke(Button(vip))
        assertEquals("已暂停支付业务", toast())
        waitFor { sent("requestConfig").size == 2 }
        assertEquals(setOf("wxch", "alich"), sent("requestConfig").map { it.getString("type") }.toSet())
    }

    @Test
    fun okHttpFailuresReachOnErrorOnTheMainThread() {
        val other = recorder("/page" to "<html>ok</html>")
        // Closing the ServerSocket at once leaves a port that was free a moment ago and now has no
        // listener, so connecting to it is refused.
        val closed = ServerSocket(0).use { it.localPort }
        val results = CopyOnWriteArrayList<String>()
        val callBack = object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: org.json.JSONObject) {
                results += "success"
            }

            override fun onError(meg: String?) {
                results += "error, main thread: ${Looper.myLooper() == Looper.getMainLooper()}"
            }
        }
        // The three failures are an unknown API path on the current base, an HTML page that is not
        // JSON, and a refused connection.
        for (url in listOf("${ApiConfig.BASE}/api/none", "$other/page", "http://localhost:$closed/api/x")) {
            OkHttpUtils.getInstance().postJson(url, "{}", callBack)
        }
        waitFor { results.size == 3 }
        assertEquals(List(3) { "error, main thread: true" }, results)
    }
}
