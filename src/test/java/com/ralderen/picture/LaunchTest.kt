/*
 * Starts the splash screen in three situations and checks which activity it opens next, by
 * comparing the component class of started() with the expected screen. Without stored consent,
 * accepting the privacy dialog must open login and store the consent flag. With a token and
 * consent stored, a channel reply whose entry has another status, or that has no entry, must lead
 * home. After one sign-in the splash goes to the VIP screen, and after three more it goes home.
 */
package com.ralderen.picture

import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.guide.SplashActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.activity.login.LoginActivity
import com.ralderen.picture.utils.SaveUtil
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LaunchTest : AppTestBase() {
    @Test
    fun firstLaunchAsksConsentThenLogsIn() {
        launch(SplashActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("隐私政策") })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(SaveUtil.getPrivate())
    }

    @Test
    fun channelWithAnotherStatusOrNoEntryGoesHome() {
        SaveUtil.token = "t"
        SaveUtil.setPrivate(true)
        for (channel in listOf("""[{"status":0}]""", "[]")) {
            val fake = fixedReplies("/api/requestChannel" to """{"status":1,"data":$channel}""")
            launch(SplashActivity::class.java)
            assertEquals(channel, HomesActivity::class.java.name, started().component!!.className)
            // Stops this pass's fake server at once, before the next channel payload is served.
            fake.stop(0)
        }
    }

    @Test
    fun tokenRoutesNewUserToVipAndReturningUserHome() {
        signIn()
        launch(SplashActivity::class.java)
        assertEquals(VipActivity::class.java.name, started().component!!.className)
        repeat(3) { signIn() }
        launch(SplashActivity::class.java)
        assertEquals(HomesActivity::class.java.name, started().component!!.className)
    }
}
