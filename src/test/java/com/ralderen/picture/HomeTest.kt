/*
 * Checks the file lists on home and FileListActivity against a conversion service reached through
 * ApiConfig.BASE, and the ItemPermissionCallback that opens a list entry. The helper converted
 * does what the app does, over raw HTTP: SDK login, multipart upload, then polling /api/download
 * until the result is ready, which leaves server-side history for the lists to show. The list
 * tests then wait for the rows, delete through the row menu and confirm the count on the server.
 * Other tests use fixedReplies or an unreachable BASE to cover refused logins and failed
 * refreshes.
 */
package com.ralderen.picture

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.hjq.permissions.Permission
import com.ralderen.picture.bean.DownloadListBean
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.activity.file.WebViewActivity
import com.ralderen.picture.ui.activity.file.ZipShowActivity
import com.ralderen.picture.ui.activity.home.FileListActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.activity.home.ItemPermissionCallback
import com.ralderen.picture.utils.SaveUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class HomeTest : AppTestBase() {
    /** Converts n pictures on the conversion service and downloads each as the app does; their titles, oldest first. */
    private fun converted(token: String, n: Int): List<String> {
        // Conversion-service login, separate from the app token passed in.
        val sdk = call("/sdk/loginToken", """{"email":"user@mail.example","password":"YOUR_SDK_PASSWORD"}""")
            .getAsJsonObject("data").get("token").asString
        val png = picture().readBytes()
        return (1..n).map {
            // Each picture is uploaded under its own file name, p1.png, p2.png and so on, so the
            // titles differ.
            val upload = (URL(ApiConfig.BASE + "/sdk/upload").openConnection() as HttpURLConnection).apply {
                doOutput = true
                setRequestProperty("token", sdk)
                // The boundary declared here must match the one written in the body below.
                setRequestProperty("Content-Type", "multipart/form-data; boundary=xTESTx")
                outputStream.use { o ->
                    o.write("--xTESTx\r\nContent-Disposition: form-data; name=\"handle_type\"\r\n\r\nimg2jpg\r\n--xTESTx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p$it.png\"\r\n\r\n".toByteArray())
                    o.write(png)
                    o.write("\r\n--xTESTx--\r\n".toByteArray())
                }
            }
            // The upload reply's file_key identifies the conversion for the download request.
            val key = JsonParser.parseReader(upload.inputStream.reader()).asJsonObject.getAsJsonObject("data").get("file_key").asString
            val body = """{"token":"$token","file_key":"$key","handle_type":"img2jpg"}"""
            var reply = call("/api/download", body)
            // Retries every 50 ms with no limit until the download reply has status 1.
            while (reply.get("status").asInt != 1) reply = call("/api/download", body).also { Thread.sleep(50) }
            // The oss_name becomes the entry title the lists show.
            reply.getAsJsonObject("data").get("oss_name").asString
        }
    }

    /**
     * Opens the row's more menu and taps the popup's delete item.
     */
    private fun deleteThrough(list: RecyclerView, row: Int) {
        list.getChildAt(row).findViewById<View>(R.id.ivMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvExit).performClick()
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun homeShowsThreeNewestDeletesOneAndOpensAPictureInThePreview() {
        val token = signIn()
        // Four conversions, newest first.
        val newest = converted(token, 4).reversed()
        grantStorage()
        val list = launch(HomesActivity::class.java).findViewById<RecyclerView>(R.id.fileList)
        // Home shows only the three newest.
        waitFor { rows(list) == newest.take(3) && list.adapter!!.itemCount == 3 }
        deleteThrough(list, 0)
        // After the top row is deleted, the list moves up to entries two to four.
        waitFor { rows(list) == newest.drop(1) }
        // The server keeps three of the four entries.
        assertEquals(3, call("/api/downloadList", """{"token":"$token"}""").getAsJsonArray("data").size())
        // The oldest entry, now in the third row, gets a real local file so opening it has
        // something to find.
        val file = File(down, newest[3]).apply { parentFile!!.mkdirs(); writeBytes(picture().readBytes()) }
        list.getChildAt(2).performClick()
        val open = started()
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)
        assertTrue(open.getStringExtra("file")!!.contains(file.path))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun homeOpensEntriesByTheTextAfterTheLastDotWhenTheConversionLoginIsRefused() {
        SaveUtil.token = "t"
        grantStorage()
        freshFileProvider()
        // The conversion login is refused, yet the file list must still load and open entries.
        val fake = fixedReplies("/api/downloadList" to """{"status":1,"data":[{"id":1,"title":"pack.v2.zip"},{"id":2,"title":"notes"}]}""",
            "/sdk/loginToken" to """{"code":1,"msg":"账号或密码错误"}""")
        zip(File(down, "pack.v2.zip"), "a.png")
        File(down, "notes").writeText("n")
        val list = launch(HomesActivity::class.java).findViewById<RecyclerView>(R.id.fileList)
        waitFor { rows(list) == listOf("pack.v2.zip", "notes") }
        val (listing, view) = (0..1).map { list.getChildAt(it).performClick(); started() }
        // The folder is named from the text before the last dot, so "pack.v2.zip" unpacks into
        // "pack.v2/".
        assertEquals("$down/pack.v2/", listing.getStringExtra("path"))
        // A title with no dot opens through a generic ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, view.action)
        fake.stop(0)
    }

    @Test
    fun fileListRefreshEndsWhenTheRequestFails() {
        signIn()
        val refresh = launch(FileListActivity::class.java).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // BASE is changed after launch, so only the refresh request hits the unreachable port.
        ApiConfig.BASE = "http://localhost:1"
        refresh.autoRefresh()
        // First waits for the refresh to begin, so the next wait cannot pass before the refresh
        // has started.
        waitFor { refresh.state != RefreshState.None }
        // The refresh must return to None within the given limit even though the request fails.
        waitFor(5) { refresh.state == RefreshState.None }
    }

    @Test
    fun fileListRefreshShowsTheServerListAndDeleteRemovesAnEntry() {
        val token = signIn()
        val first = converted(token, 1)
        val screen = launch(FileListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyList)
        waitFor { rows(list) == first }
        // A second conversion after the screen is open appears only after a manual refresh.
        val second = converted(token, 1)
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Newest first: the new entry above the earlier one.
        waitFor { rows(list) == second + first }
        // Deletes the older entry, in row 1.
        deleteThrough(list, 1)
        waitFor { rows(list) == second }
        assertEquals(1, call("/api/downloadList", """{"token":"$token"}""").getAsJsonArray("data").size())
    }

    @Test
    fun itemCallbackOpensEachTypeAndRefusesMissingFilesAndDenials() {
        freshFileProvider()
        val screen = launch(FileListActivity::class.java)
        zip(File(down, "pack.v2.zip"), "in/a.png")
        // Covers each opening route plus a name that would resolve outside down.
        listOf("v.mp4", "p.png", "d.gif", "t.txt", "notes", "../out.png").forEach { File(down, it).writeText(it) }
        // Calls onGranted directly with a bean built from the title, then drains the activities it
        // started.
        fun open(title: String, all: Boolean = true): List<Intent> {
            val item = Gson().fromJson("""{"id":1,"title":"$title"}""", DownloadListBean.DataBean::class.java)
            ItemPermissionCallback(item, screen).onGranted(mutableListOf(Permission.MANAGE_EXTERNAL_STORAGE), all)
            return opened()
        }
        val names = { title: String -> open(title).map { it.component?.className ?: it.action } }
        // A zip is unpacked into the folder named by the text before the last dot, and a listing
        // opens.
        val listing = open("pack.v2.zip").single()
        assertEquals(ZipShowActivity::class.java.name, listing.component!!.className)
        assertEquals("$down/pack.v2/", listing.getStringExtra("path"))
        assertEquals("in/a.png", File(down, "pack.v2/in/a.png").readText())
        assertEquals(listOf(PlayVideoActivity::class.java.name), names("v.mp4"))
        assertEquals(listOf(Intent.ACTION_VIEW), names("notes"))
        assertEquals(listOf(WebViewActivity::class.java.name), names("p.png"))
        // A gif opens through ACTION_VIEW, not the preview.
        assertEquals(listOf(Intent.ACTION_VIEW), names("d.gif"))
        assertEquals(listOf(Intent.ACTION_VIEW), names("t.txt"))
        // With qbSdk set, a text file opens in the preview screen instead.
        SaveUtil.qbSdk = true
        assertEquals(listOf(WebViewActivity::class.java.name), names("t.txt"))
        // A partial grant opens nothing.
        assertEquals(listOf<Intent>(), open("p.png", all = false))
        // A missing file and a name that leaves down both show the missing-file toast and open
        // nothing.
        for (title in listOf("gone.png", "../out.png")) {
            ShadowToast.reset()
            assertEquals(listOf<Intent>(), open(title))
            assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
        }
        ShadowToast.reset()
        // A plain denial only asks for the storage permission.
        ItemPermissionCallback(Gson().fromJson("{}", DownloadListBean.DataBean::class.java), screen).onDenied(mutableListOf(), false)
        assertEquals(listOf<Intent>(), opened())
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        // A permanent denial of MANAGE_EXTERNAL_STORAGE opens the app's system settings page.
        ItemPermissionCallback(Gson().fromJson("{}", DownloadListBean.DataBean::class.java), screen).onDenied(mutableListOf(Permission.MANAGE_EXTERNAL_STORAGE), true)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened().single().action)
    }
}
