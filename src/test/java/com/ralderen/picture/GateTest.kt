/*
 * Checks the free-try and membership gate on home's conversion entries. homeOf serves a fake login
 * and a user detail with an optional member_time in epoch seconds, waits until home shows that
 * user, and then stops the server. The tests compare a user without membership, one whose
 * membership has expired and one whose membership is still running.
 */
package com.ralderen.picture

import android.view.View
import android.widget.TextView
import com.ralderen.picture.ui.activity.VipActivity
import com.ralderen.picture.ui.activity.file.ImgShowActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class GateTest : AppTestBase() {
    /**
     * Seconds since the epoch, the unit the member_time values below are built in.
     */
    private val now get() = System.currentTimeMillis() / 1000

    /** Home against a backend whose user detail carries [memberTime] (the stub backend never grants one). */
    private fun homeOf(memberTime: Long?): HomesActivity {
        // member_time is inserted as a string only when given, so null yields a detail without the
        // field.
        val fake = fixedReplies("/sdk/loginToken" to """{"code":0,"data":{"token":"t"}}""",
            "/api/requestUserDetail" to """{"status":1,"data":{"name":"会员"${memberTime?.let { ",\"member_time\":\"$it\"" } ?: ""}}}""")
        val home = launch(HomesActivity::class.java)
        // The displayed name shows that the user detail reply has been applied.
        waitFor { home.findViewById<TextView>(R.id.tvName).text == "会员" }
        // Lets any remaining home replies arrive before the fake server is stopped.
        settle(1000)
        fake.stop(0)
        return home
    }

    @Test
    fun freeTryOnceThenVipUnlessMember() {
        val home = homeReady(R.id.functionLayout1)
        // Uses the one free conversion.
        convertedFile(ImgShowActivity::class.java, name = "图片转JPG")
        home.findViewById<View>(R.id.format_convert).performClick()
        // With the free try used, a second entry opens the VIP screen instead of the picker.
        assertEquals(VipActivity::class.java.name, started().component!!.className)
        // A membership one hour ahead of now lets the compress entry reach the picker again.
        expectPicker(homeOf(now + 3600), R.id.img_compress)
    }

    @Test
    fun noOrPastMembershipKeepsTheGate() {
        grantStorage()
        // Puts vipType in the state the test treats as the try already used, so only membership
        // could open the entry.
        SaveUtil.setVipType()
        // null means no membership field, and now − 60 means a membership that ended a minute ago;
        // both must lead to the VIP screen.
        for (memberTime in listOf(null, now - 60)) {
            homeOf(memberTime).findViewById<View>(R.id.startRecordLayout).performClick()
            assertEquals(VipActivity::class.java.name, started().component!!.className)
        }
    }
}
