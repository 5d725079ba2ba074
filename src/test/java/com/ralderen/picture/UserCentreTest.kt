/*
 * Covers the user-centre screens: the entry grid, account settings, name editing, customer
 * service, feedback and the agreement pages. Each is driven by tapping its views and checked
 * through texts, toasts, started activities and the server's user detail. dialogButton waits for
 * an AlertDialog, clicks one button and runs the main looper, so the click's work finishes before
 * the next assertion. pump lets background replies arrive for a fixed wall-clock time, so tests
 * can show that a refused action changes nothing.
 */
package com.ralderen.picture

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.stubs.StubServer
import com.ralderen.picture.ui.activity.CustomerServiceActivity
import com.ralderen.picture.ui.activity.FeedbackActivity
import com.ralderen.picture.ui.activity.agreement.ClauseActivity
import com.ralderen.picture.ui.activity.agreement.PrivateActivity
import com.ralderen.picture.ui.activity.agreement.VipAgreementActivity
import com.ralderen.picture.ui.activity.agreement.VipExchangeCodeActivity
import com.ralderen.picture.ui.activity.home.EditNameActivity
import com.ralderen.picture.ui.activity.home.FileListActivity
import com.ralderen.picture.ui.activity.home.InformationActivity
import com.ralderen.picture.ui.activity.home.UserActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class UserCentreTest : AppTestBase() {
    private val mobile = "13800000001"

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun detail(token: String?) = call("/api/requestUserDetail", """{"token":"$token"}""")

    private fun dialogButton(which: Int) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pump(millis: Long) {
        // Alternates advancing the main looper by 100 ms of virtual time with 20 ms of real sleep
        // until the real deadline passes. For 1000 ms that is no more than 50 rounds.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun userCentreGridOpensEachScreen() {
        val grid = launch(UserActivity::class.java).findViewById<RecyclerView>(R.id.rvMine)
        // All six entries must be laid out before their labels are read.
        waitFor { grid.childCount == 6 }
        val screens = mapOf("账户设置" to InformationActivity::class.java, "联系客服" to CustomerServiceActivity::class.java,
            "意见反馈" to FeedbackActivity::class.java, "查看文件" to FileListActivity::class.java,
            "隐私协议" to PrivateActivity::class.java, "用户协议" to ClauseActivity::class.java)
        // Labels are compared as a set, so the grid order may vary, but each click must open the
        // screen mapped to its own label.
        val labels = (0 until 6).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvContent).text.toString() }
        assertEquals(screens.keys, labels.toSet())
        labels.forEachIndexed { i, label ->
            grid.getChildAt(i).performClick()
            assertEquals(label, screens[label]!!.name, started().component!!.className)
        }
    }

    @Test
    fun accountSettingsShowDetailsLogOutAndCancelTheAccount() {
        signIn(mobile)
        val info = launch(InformationActivity::class.java)
        waitFor { info.text(R.id.tvPhone) == mobile }
        assertEquals("用户0001", info.text(R.id.tvName))
        assertEquals("用户ID：" + detail(SaveUtil.token).getAsJsonObject("data").get("id").asString, info.text(R.id.tvID))
        info.tap(R.id.logout)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertNull(SaveUtil.token)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // A fresh sign-in is needed because logout cleared the token. This token is kept so that,
        // after cancellation, the test can check the server no longer returns data for it.
        val token = signIn(mobile)
        info.tap(R.id.cancellation)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertNull(SaveUtil.token)
        assertFalse(detail(token).has("data"))
    }

    @Test
    fun editNameSavesAndShowsTheNameButSendsNoEmptyOne() {
        val token = signIn(mobile)
        val edit = launch(EditNameActivity::class.java)
        waitFor { edit.text(R.id.evName) == "用户0001" }
        // An empty name is not sent: after a second of pumping, the screen is still open and the
        // server still holds the default name.
        edit.type(R.id.evName, "")
        edit.tap(R.id.tvConfirm)
        pump(1000)
        assertFalse(edit.isFinishing)
        assertEquals("用户0001", detail(token).getAsJsonObject("data").get("name").asString)
        edit.type(R.id.evName, "小明")
        edit.tap(R.id.tvConfirm)
        waitFor { edit.isFinishing }
        assertEquals("修改成功", toast())
        val info = launch(InformationActivity::class.java)
        waitFor { info.text(R.id.tvName) == "小明" }
    }

    @Test
    fun declinedOrSignedOutActionsChangeNothing() {
        // With nobody signed in, confirming a name does not close the screen, and logout below
        // opens no dialog.
        val edit = launch(EditNameActivity::class.java)
        edit.type(R.id.evName, "小明")
        edit.tap(R.id.tvConfirm)
        pump(1000)
        assertFalse(edit.isFinishing)
        val info = launch(InformationActivity::class.java)
        info.tap(R.id.logout)
        assertNull(ShadowDialog.getLatestDialog())
        val token = signIn(mobile)
        // Declining the cancellation dialog keeps both the local token and the account on the
        // server.
        info.tap(R.id.cancellation)
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        pump(1000)
        assertEquals(token, SaveUtil.token)
        assertTrue(detail(token).has("data"))
    }

    @Test
    fun customerServiceShowsAndCopiesTheServersEmail() {
        // Replaces the shared stub server with one whose settings carry a known service email, and
        // points ApiConfig.BASE at its port.
        server.stop()
        server = StubServer.start(0, StubServer.loadSettings(null).apply { setProperty("service.email", "kefu@test.example") })
        ApiConfig.BASE = "http://localhost:${server.port()}"
        val service = launch(CustomerServiceActivity::class.java)
        waitFor { service.text(R.id.tvContent1) == "kefu@test.example" }
        service.tap(R.id.ivCopy1)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("kefu@test.example", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
    }

    @Test
    fun feedbackChecksEmailThenPhoneThenThanks() {
        val feedback = launch(FeedbackActivity::class.java)
        // The email is checked before the phone, so an empty form toasts about the email first.
        // Only with both fields filled does the screen thank the user and close.
        feedback.tap(R.id.download)
        assertEquals("请输入邮箱", toast())
        feedback.type(R.id.editText, "me@mail.example")
        feedback.tap(R.id.download)
        assertEquals("请输入手机号", toast())
        assertFalse(feedback.isFinishing)
        feedback.type(R.id.phone_edit, mobile)
        feedback.tap(R.id.download)
        assertEquals("谢谢你的反馈", toast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun eachAgreementScreenLoadsItsPage() {
        listOf(launch(ClauseActivity::class.java) to "用户协议", launch(PrivateActivity::class.java) to "隐私政策",
            launch(VipAgreementActivity::class.java) to "会员协议", launch(VipExchangeCodeActivity::class.java) to "兑换码协议"
        ).forEach { (screen, title) ->
            val url = shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            val page = app.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
            assertTrue(url, page.contains("<title>$title</title>"))
        }
    }
}
