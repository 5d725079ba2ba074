/*
 * Checks the two list dialogs, NoticeDialog and ActionBottomDialog, on top of a FeedbackActivity.
 * The tests show a dialog, tap a row by its visible text through the helper tap, which also
 * asserts that the dialog closed, and record listener calls in the shared taps list. The order of
 * entries in taps is the order of the calls.
 */
package com.ralderen.picture

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralderen.picture.ui.activity.FeedbackActivity
import com.ralderen.picture.ui.view.ActionBottomDialog
import com.ralderen.picture.ui.view.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogTest : AppTestBase() {
    /**
     * Each callback appends "position text", so a single list shows both which listener fired and
     * the order of firing.
     */
    private val taps = mutableListOf<String>()
    private val onNotice = object : NoticeDialog.OnClickItemListener {
        override fun onItemClick(pos: Int, string: String) {
            taps += "$pos $string"
        }
    }
    private val onBottom = object : ActionBottomDialog.OnClickItemListener {
        override fun onItemClick(pos: Int, string: String) {
            taps += "$pos $string"
        }
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose text matches
     * exactly, or null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(text: String) {
        // Idles the main looper so the just-shown dialog is laid out before its views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        find(dialog.window!!.decorView, text)!!.performClick()
        // Every tap, on a row or on cancel, must dismiss the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noticeAndBottomDialogsReportTheTappedRow() {
        val activity = launch(FeedbackActivity::class.java)
        NoticeDialog(activity).builder(mutableListOf("相册", "拍照")).setOnClickItemListener(onNotice).show()
        tap("拍照")
        ActionBottomDialog(activity).builder(mutableListOf("微信", "QQ", "删除")).setOnClickItemListener(onBottom).show()
        tap("删除")
        // Positions are zero-based in each builder list: "拍照" is index 1 of two, "删除" index 2 of
        // three.
        assertEquals(listOf("1 拍照", "2 删除"), taps)
    }

    @Test
    fun cancelClosesBothDialogsAndOnlyNoticeReportsIt() {
        val activity = launch(FeedbackActivity::class.java)
        NoticeDialog(activity).builder(mutableListOf("相册")).show()
        tap("取消")
        NoticeDialog(activity).builder(mutableListOf("相册")).setOnClickItemListener(onNotice)
            .setOnClickCancelListener(object : NoticeDialog.OnClickCancelListener {
                override fun onCancelClick() {
                    taps += "cancel"
                }
            }).setCancelText("不用了").show()
        tap("不用了")
        ActionBottomDialog(activity).builder(mutableListOf("微信")).setOnClickItemListener(onBottom).show()
        tap("取消")
        assertEquals(listOf("cancel"), taps)
    }
}
