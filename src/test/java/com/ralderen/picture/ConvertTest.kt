/*
 * Drives the picture conversion screens end to end under Robolectric, against whatever backend
 * ApiConfig.BASE names. The helpers build one shared path. homeReady signs in and waits for the
 * conversion token. tapConvert opens a conversion screen with a picked file passed as FileInfo
 * JSON and taps its download button. convertedFile follows that through to the FileZipActivity
 * intent and returns the produced file. fixedReplies replaces the backend with a local HttpServer
 * of canned replies, so a test that starts one stops it itself. The tests cover output formats,
 * compression quality, service error messages, free-try gating and where downloaded results may be
 * written.
 */
package com.ralderen.picture

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.ui.activity.file.FileZipActivity
import com.ralderen.picture.ui.activity.file.IMGCompressActivity
import com.ralderen.picture.ui.activity.file.Img2PdfActivity
import com.ralderen.picture.ui.activity.file.ImgShowActivity
import com.ralderen.picture.ui.activity.home.HomesActivity
import com.ralderen.picture.ui.adapter.FormatAdapter
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.SaveUtil
import com.rain.crow.PhotoPickActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/** Signs in, opens home (which fetches the conversion token) and, given an entry, taps it: the picker must open. */
internal fun AppTestBase.homeReady(entry: Int? = null): HomesActivity {
    // Home needs the sign-in and the storage grant in place before launch, so these two calls come
    // first.
    signIn()
    grantStorage()
    val home = launch(HomesActivity::class.java)
    // Conversion requests need the conversion token, so returning before home has fetched it would
    // race the first tap.
    waitFor { SaveUtil.sdkToken != null }
    // With an entry, the tap must lead to the picker; a gated entry that opens another screen
    // fails the assertion here.
    if (entry != null) expectPicker(home, entry)
    return home
}

/**
 * Clicks the view with id entry on home and asserts that the next started activity is
 * PhotoPickActivity; GateTest uses this to show that a member passes the gate.
 */
internal fun AppTestBase.expectPicker(home: HomesActivity, entry: Int) {
    home.findViewById<View>(entry).performClick()
    assertEquals(PhotoPickActivity::class.java.name, started().component!!.className)
}

/** Opens [type] as HomesActivity does for a picked [file] and taps its button. */
internal fun <T : Activity> AppTestBase.tapConvert(type: Class<T>, file: File, name: String? = null, set: (T) -> Unit = {}): T {
    // The file travels as FileInfo JSON under the "file" extra, built the same way fileJson builds
    // it.
    val info = Gson().toJson(FileUtil.getFileInfoFromFile(file))
    // "isPhoto" is always true here, and name is passed as given, including null.
    val screen = launch(type, Intent(app, type).putExtra("file", info).putExtra("isPhoto", true).putExtra("name", name))
    set(screen)
    // The set hook runs between launch and this tap, so it can adjust controls such as the seek
    // bar before converting.
    screen.findViewById<View>(R.id.download).performClick()
    return screen
}

/** Converts [file] on [type]; returns the file the result screen is opened with. */
internal fun <T : Activity> AppTestBase.convertedFile(type: Class<T>, file: File = picture("photo.jpg"), name: String? = null, set: (T) -> Unit = {}): File {
    // The screen returned by tapConvert is not needed; only the activity it starts matters.
    tapConvert(type, file, name, set)
    val next = started()
    assertEquals(FileZipActivity::class.java.name, next.component!!.className)
    // The result intent carries the produced file as FileInfo JSON under "file"; only its filePath
    // is read.
    return File(Gson().fromJson(next.getStringExtra("file"), FileInfo::class.java).filePath)
}

/** A server of fixed replies by path ({base} = its URL), for replies the stub servers never give; ApiConfig.BASE points at it. */
internal fun fixedReplies(vararg pairs: Pair<String, String>): HttpServer =
    HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        val map = pairs.toMap()
        createContext("/") { ex ->
            ex.requestBody.readBytes()
            val body = (map[ex.requestURI.path] ?: """{"status":0}""").replace("{base}", "http://localhost:${address.port}").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
        // BASE is repointed only after start, so the app's first request already reaches a running
        // server.
        ApiConfig.BASE = "http://localhost:${address.port}"
    }

/** Lets replies that show nothing arrive. */
internal fun AppTestBase.settle(ms: Long) = (System.currentTimeMillis() + ms).let { end -> waitFor { System.currentTimeMillis() > end } }

/**
 * Reads the whole file and renders its first n bytes as two-digit uppercase hex; %02X treats a
 * negative byte as unsigned, so a JPEG with n = 2 gives "FFD8", not a signed value.
 */
internal fun File.hexHead(n: Int) = readBytes().take(n).joinToString("") { "%02X".format(it) }

/**
 * Each test drives the real screens through the AppTestBase helpers, and the ones that call
 * fixedReplies run against a local canned server instead of the backend.
 */
class ConvertTest : AppTestBase() {
    /**
     * A getter, so each read returns the dialog shown most recently rather than the one current
     * when the test began.
     */
    private val loading get() = ShadowDialog.getLatestDialog()

    @Test
    fun convertsToEachFormat() {
        homeReady()
        // The folder must not exist yet, so the first conversion has to create it.
        assertFalse(down.exists())
        // Each format is paired with the leading bytes its output must start with; hexHead reads
        // magic.length / 2 bytes, so "89504E47" checks 4 bytes.
        mapOf("JPG" to "FFD8", "PNG" to "89504E47", "BMP" to "424D", "ICON" to "00000100").forEach { (format, magic) ->
            val out = convertedFile(ImgShowActivity::class.java, name = "图片转$format")
            // Canonical paths are compared so that a relative or linked path to the same folder
            // still matches.
            assertEquals(down.canonicalFile, out.parentFile.canonicalFile)
            assertEquals(format, magic, out.hexHead(magic.length / 2))
        }
    }

    @Test
    fun convertsPictureToPdf() {
        // The PDF entry on home must open the picker before the screen is driven directly.
        homeReady(R.id.startRecordLayout)
        assertEquals("%PDF-", String(convertedFile(Img2PdfActivity::class.java).readBytes(), 0, 5))
    }

    @Test
    fun compressesAtChosenQuality() {
        homeReady(R.id.img_compress)
        // The same photo is converted twice, at progress 100 and then 30, and the two results are
        // compared.
        val (full, chosen) = listOf(100, 30).map { q ->
            convertedFile(IMGCompressActivity::class.java) { it.findViewById<SeekBar>(R.id.seekBar).progress = q }
        }
        assertEquals("FFD8", chosen.hexHead(2))
        // The only quality check is that the lower setting yields a strictly smaller JPEG.
        assertTrue(chosen.length() < full.length())
    }

    @Test
    fun refusedUploadShowsTheServiceMessage() {
        homeReady()
        // Text content under a .png name, so the service refuses it.
        val notPicture = File(app.cacheDir, "notes.png").apply { writeText("not a picture") }
        // Each screen is paired with its handle type and with the label its button must show again
        // after the refusal.
        mapOf(ImgShowActivity::class.java to ("img2png" to R.string.start_convert), Img2PdfActivity::class.java to ("img2pdf" to R.string.start_convert),
            IMGCompressActivity::class.java to ("imgcompress" to R.string.start_compress)).forEach { (type, handleAndLabel) ->
            SaveUtil.sdkHandleType = handleAndLabel.first
            // Cleared so that the wait below cannot be satisfied by a toast left over from the
            // previous screen.
            ShadowToast.reset()
            val screen = tapConvert(type, notPicture, "图片转PNG")
            waitFor { ShadowToast.getTextOfLatestToast() == "文件不是图片" }
            // The loading dialog must be closed by the time the refusal toast appears.
            assertFalse(type.simpleName, loading.isShowing)
            assertEquals(app.getString(handleAndLabel.second), screen.findViewById<TextView>(R.id.download).text.toString())
        }
        // Back closes the loading dialog while the reply is awaited
        tapConvert(ImgShowActivity::class.java, notPicture)
        // The reply for this last tap is still pending, so closing the dialog here tests
        // back-press during the wait.
        loading.onBackPressed()
        assertFalse(loading.isShowing)
    }

    @Test
    fun formatListHidesOnlyTheNamedFormat() {
        // Launched straight with a file extra, with no sign-in, because only the local format list
        // is checked.
        val screen = launch(ImgShowActivity::class.java, Intent(app, ImgShowActivity::class.java).putExtra("file", fileJson(picture())))
        val list = screen.findViewById<RecyclerView>(R.id.imgRV)
        // Sets the adapter's name, rebinds and idles the main looper so the rows are laid out,
        // then returns the texts of rows that are not VISIBLE.
        val hidden = { name: String ->
            (list.adapter as FormatAdapter).apply { setName(name) }.notifyDataSetChanged()
            shadowOf(Looper.getMainLooper()).idle()
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility != View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.text).text.toString() }
        }
        // Only the matching row is hidden.
        assertEquals(listOf("jpg"), hidden("jpg"))
        // Switching the name must also show the previously hidden row again.
        assertEquals(listOf("png"), hidden("png"))
    }

    @Test
    fun refusedDownloadKeepsTheFreeTry() {
        homeReady()
        // Signing in again issues a new token, and restoring the old one makes each download
        // request use a stale token.
        val stale = SaveUtil.token
        signIn()
        SaveUtil.token = stale
        mapOf(ImgShowActivity::class.java to "img2jpg", Img2PdfActivity::class.java to "img2pdf",
            IMGCompressActivity::class.java to "imgcompress").forEach { (screen, type) ->
            SaveUtil.sdkHandleType = type
            tapConvert(screen, picture())
            // A refusal shows nothing that can be waited for, so the test waits a fixed 3000 ms
            // instead.
            settle(3000)
            assertFalse(screen.simpleName, loading.isShowing)
            // vipType stays true, so the refused download leaves the free try unused, and no
            // result screen is opened.
            assertTrue(screen.simpleName, SaveUtil.vipType)
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun failedConversionStateEndsWithMessage() {
        // Upload returns a file key and every polling reply returns the same state; each screen
        // must end with the failure toast rather than keep polling.
        val fake = fixedReplies("/sdk/upload" to """{"code":0,"data":{"file_key":"k"}}""",
            "/sdk/getPollings" to """{"code":0,"data":[{"state":2}]}""")
        listOf(ImgShowActivity::class.java, Img2PdfActivity::class.java, IMGCompressActivity::class.java).forEach {
            ShadowToast.reset()
            tapConvert(it, picture())
            waitFor { ShadowToast.getTextOfLatestToast() == "转换失败" }
            assertFalse(it.simpleName, loading.isShowing)
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // A server started with fixedReplies keeps running until stop is called, so each test
        // stops its own.
        fake.stop(0)
    }

    @Test
    fun downloadNameMustStayInsideDownFolder() {
        // A token is set directly, because every reply comes from the fake server.
        SaveUtil.token = "t"
        listOf(Img2PdfActivity::class.java, IMGCompressActivity::class.java).forEach {
            // The names cover a path leaving the folder, a name that already exists there and a
            // name without an extension.
            for (name in listOf("../escape.jpg", "same.jpg", "result")) {
                // A fresh server per name, because the oss_name in the download reply is fixed
                // when the server is created.
                val fake = fixedReplies("/sdk/upload" to """{"code":0,"data":{"file_key":"k"}}""",
                    "/sdk/getPollings" to """{"code":0,"data":[{"state":3}]}""", "/file" to "new",
                    "/api/download" to """{"status":1,"data":{"oss_url":"{base}/file","oss_name":"$name"}}""")
                down.mkdirs()
                // A stale same.jpg is written beforehand so the "same.jpg" case shows that the
                // download replaces it.
                File(down, "same.jpg").writeText("stale")
                // Each attempt starts with the free try available.
                SaveUtil.vipType = true
                tapConvert(it, picture())
                if (!name.startsWith("..")) {
                    assertEquals(FileZipActivity::class.java.name, started().component!!.className)
                    assertEquals("new", File(down, name).readText())
                } else {
                    // For the escaping name, the test waits until vipType turns false and the
                    // dialog closes; nothing may appear beside the folder and no screen may open.
                    waitFor { !SaveUtil.vipType && !loading.isShowing }
                    assertFalse(File(down.parentFile, "escape.jpg").exists())
                    assertNull(shadowOf(app).nextStartedActivity)
                }
                fake.stop(0)
            }
        }
    }
}
