/*
 * Drives the SMS login screen by typing into its fields, tapping views and waiting for the toast
 * each step should show. askCode clears earlier toasts first, so its wait can only match the toast
 * caused by that tap. The first test walks through a short phone number, the missing agreement
 * tick, a wrong code and then the right one. The second sends a code the server never issued. It
 * then signs the number in three times, so the same login leads home instead of to VipActivity.
 */
package com.ralderen.picture

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTestBase() {
    private val mobile = "13800000001"

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun LoginActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun LoginActivity.resend() = findViewById<TextView>(R.id.tvValidation).text.toString()
    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun LoginActivity.askCode(phone: String, reply: String) {
        ShadowToast.reset()
        type(R.id.etPhone, phone)
        tap(R.id.tvValidation)
        toastIs(reply)
    }

    @Test
    fun smsLoginChecksPhoneTickAndCodeThenRoutesNewUserToVip() {
        val login = launch(LoginActivity::class.java)
        login.askCode("1380000", "请输入正确的手机号")
        // A number refused on the client leaves the server with no code recorded for it.
        assertNull(server.lastCode("1380000"))
        login.askCode(mobile, "获取验证码")
        waitFor { login.resend().startsWith("重发(") }
        val code = server.lastCode(mobile)!!
        // Picks a code that surely differs from the issued one: if the server issued 000000 the
        // test types 111111, otherwise it types 000000.
        login.type(R.id.etValidation, if (code == "000000") "111111" else "000000")
        login.tap(R.id.tvValidationLogin)
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        login.tap(R.id.selectLayout)
        login.tap(R.id.tvValidationLogin)
        toastIs("验证码输入错误")
        assertNull(SaveUtil.token)
        login.type(R.id.etValidation, code)
        login.tap(R.id.tvValidationLogin)
        val next = started()
        assertEquals(VipActivity::class.java.name, next.component!!.className)
        assertEquals("login", next.getStringExtra("login"))
        assertTrue(login.isFinishing)
        val user = call("/api/requestUserDetail", """{"token":"${SaveUtil.token}"}""").getAsJsonObject("data")
        assertEquals(mobile, user.get("mobile").asString)
    }

    @Test
    fun serverRefusalsKeepTheScreenAndAReturningUserGoesHome() {
        val login = launch(LoginActivity::class.java)
        login.askCode("1380000000a", "请输入正确的手机号")
        // The resend label keeps its first text, so no countdown began after the number containing
        // a letter was refused.
        assertEquals("获取验证码", login.resend())
        login.type(R.id.etPhone, mobile)
        login.type(R.id.etValidation, "123456")
        login.tap(R.id.selectLayout)
        login.tap(R.id.tvValidationLogin)
        toastIs("请重新获取验证码")
        repeat(3) { signIn(mobile) }
        login.askCode(mobile, "获取验证码")
        login.type(R.id.etValidation, server.lastCode(mobile)!!)
        login.tap(R.id.tvValidationLogin)
        assertEquals(HomesActivity::class.java.name, started().component!!.className)
    }
}
