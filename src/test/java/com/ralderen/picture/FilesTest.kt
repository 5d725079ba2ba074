/*
 * Checks the screens that show and open result files: FileZipActivity for unzipping, video and
 * preview, ZipShowActivity for listing an unzipped folder, WebViewActivity for picture and PDF
 * preview, and PlayVideoActivity. Two lower-level helpers are checked as well: ZipUtils.unzipFile
 * and the extension-to-icon mapping in FileUtil. The helpers zip, rows, fileJson,
 * freshFileProvider and opened are shared with the other test files. The started activities are
 * read back in order through opened(), which also drains them so later checks begin empty.
 */
package com.ralderen.picture

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.google.gson.Gson
import com.ralderen.picture.bean.FileInfo
import com.ralderen.picture.ui.activity.PlayVideoActivity
import com.ralderen.picture.ui.activity.file.FileZipActivity
import com.ralderen.picture.ui.activity.file.WebViewActivity
import com.ralderen.picture.ui.activity.file.ZipShowActivity
import com.ralderen.picture.utils.FileUtil
import com.ralderen.picture.utils.ZipUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Writes a zip holding each name (with its name as content). */
internal fun zip(file: File, vararg names: String) = file.also {
    // Parent folders are created first, so the helper can write into a folder that does not exist
    // yet.
    it.parentFile!!.mkdirs()
    // Names ending in "/" become directory entries, and each entry's content is its name, so the
    // extracted text shows which entry it came from.
    ZipOutputStream(it.outputStream()).use { z -> names.forEach { n -> z.putNextEntry(ZipEntry(n)); z.write(n.toByteArray()) } }
}

/** The titles of the laid-out rows of a list. */
internal fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }

/**
 * Serialises the FileInfo built for the file, the form the screens expect in their "file" extra.
 */
internal fun fileJson(file: File) = Gson().toJson(FileUtil.getFileInfoFromFile(file))

/** FileProvider caches its roots statically, while each test has its own external storage. */
internal fun freshFileProvider() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** The activities started since the last call, in order. */
internal fun AppTestBase.opened(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

/**
 * Each test writes its own files into the cache or the down folder and reads back the intents and
 * toasts the screens produce.
 */
class FilesTest : AppTestBase() {
    @Test
    fun resultScreenUnzipsIntoItsFolderAndPreviewsAPicture() {
        // The zip holds one root file and one nested file, so both levels of extraction are
        // checked.
        val pack = zip(File(app.cacheDir, "pack.zip"), "a.png", "sub/b.txt")
        val zipScreen = launch(FileZipActivity::class.java, Intent(app, FileZipActivity::class.java)
            .putExtra("file", fileJson(pack)).putExtra("path", "u").putExtra("type", "zip"))
        zipScreen.findViewById<Button>(R.id.download).performClick()
        // Extraction goes to a folder named after the zip without ".zip", inside down.
        assertEquals("sub/b.txt", File(down, "pack/sub/b.txt").readText())
        assertEquals("解压完成", ShadowToast.getTextOfLatestToast())
        val listing = started()
        assertEquals(ZipShowActivity::class.java.name, listing.component!!.className)
        // The listing path ends with "/", and the zip screen finishes itself after handing over.
        assertEquals(File(down, "pack").path + "/", listing.getStringExtra("path"))
        assertTrue(zipScreen.isFinishing)
        val bad = File(app.cacheDir, "bad.zip").apply { writeText("not a zip") }
        launch(FileZipActivity::class.java, Intent(app, FileZipActivity::class.java)
            .putExtra("file", fileJson(bad)).putExtra("path", "u").putExtra("type", "zip")).findViewById<Button>(R.id.download).performClick()
        assertEquals("解压失败", ShadowToast.getTextOfLatestToast())
        // A corrupt zip shows the failure toast and opens nothing.
        assertEquals(listOf<Intent>(), opened())

        // A name with two dots, type mp4; the screen is expected to open the player.
        val clip = File(app.cacheDir, "clip.v2.mp4").apply { writeText("v") }
        launch(FileZipActivity::class.java, Intent(app, FileZipActivity::class.java)
            .putExtra("file", fileJson(clip)).putExtra("path", "u").putExtra("type", "mp4")).findViewById<Button>(R.id.download).performClick()
        assertEquals(listOf(PlayVideoActivity::class.java.name), opened().map { it.component?.className })

        val photo = picture("photo.jpg")
        val preview = launch(FileZipActivity::class.java, Intent(app, FileZipActivity::class.java)
            .putExtra("file", fileJson(photo)).putExtra("path", "u").putExtra("type", "jpg").putExtra("isPhoto", true))
        assertEquals("photo.jpg", preview.findViewById<TextView>(R.id.file_name).text)
        preview.findViewById<Button>(R.id.download).performClick()
        val web = started()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(photo.path, Gson().fromJson(web.getStringExtra("file"), FileInfo::class.java).filePath)
    }

    @Test
    fun zipListingShowsNestedFilesAndOpensEachByType() {
        // Clears FileProvider's static cache so its roots point at this test's storage.
        freshFileProvider()
        // The files sit one level and two levels deep under down/z.
        listOf("a.png", "b.mp4", "sub/c.txt").forEach { File(down, "z/$it").apply { parentFile!!.mkdirs(); writeText(it) } }
        val screen = launch(ZipShowActivity::class.java, Intent(app, ZipShowActivity::class.java).putExtra("path", "$down/z/"))
        val list = screen.findViewById<RecyclerView>(R.id.recyList)
        waitFor { list.childCount == 3 }
        // The nested file is listed by its bare name alongside the top-level ones.
        assertEquals(listOf("a.png", "b.mp4", "c.txt"), rows(list))
        list.getChildAt(0).performClick()
        // A picture row opens the preview.
        assertEquals(listOf(WebViewActivity::class.java.name), opened().map { it.component!!.className })
        list.getChildAt(1).performClick()
        val video = opened().single()
        assertEquals(PlayVideoActivity::class.java.name, video.component!!.className)
        // A video row opens the player with the absolute path of the file.
        assertEquals("$down/z/b.mp4", video.getStringExtra("url"))
    }

    @Test
    fun previewShowsAPictureInTheImageViewAndAPdfInTheBundledPage() {
        val photo = picture("photo.png")
        val image = launch(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("file", fileJson(photo)))
        // A picture shows in the ImageView while the WebView stays gone, and the PDF case below is
        // the reverse.
        assertEquals(View.VISIBLE, image.findViewById<ImageView>(R.id.img).visibility)
        assertEquals(View.GONE, image.findViewById<WebView>(R.id.webview).visibility)

        val pdf = File(app.cacheDir, "doc.pdf").apply { writeText("%PDF-1.4") }
        val page = launch(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("file", fileJson(pdf)))
        assertEquals(View.GONE, page.findViewById<ImageView>(R.id.img).visibility)
        // The PDF is shown by loading a page from the app's assets, with the file path appended as
        // its query.
        assertEquals("file:///android_asset/pdf.html?${pdf.path}", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // the page's renderer (PDF.js) is packaged with it
        val scripts = Regex("<script src=\"([^\"]+)\"").findAll(app.assets.open("pdf.html").reader().readText()).map { it.groupValues[1] }.toList()
        // The page must reference exactly these two scripts, in this order.
        assertEquals(listOf("pdfjs/pdf.min.js", "pdfjs/pdf.worker.min.js"), scripts)
        // Each referenced asset must exist and be non-empty.
        scripts.forEach { assertTrue(app.assets.open(it).use { s -> s.available() > 0 }) }
    }

    @Test
    fun videoScreenSetsUpThePlayerWithTheFile() {
        val screen = launch(PlayVideoActivity::class.java, Intent(app, PlayVideoActivity::class.java).putExtra("url", "$down/v.mp4"))
        val player = screen.findViewById<JzvdStd>(R.id.jz_video)
        // The path from the "url" extra becomes the player's current URL, and the player stays in
        // its normal state and does not start playing.
        assertEquals("$down/v.mp4", player.jzDataSource.currentUrl)
        assertEquals(Jzvd.STATE_NORMAL, player.state)
    }

    @Test
    fun unzipFileUnpacksAGoodZipAndRefusesABadOne() {
        val out = File(app.cacheDir, "out")
        // The directory entry and the nested file both extract, and the call returns true.
        assertTrue(ZipUtils.unzipFile(zip(File(app.cacheDir, "good.zip"), "d/", "d/e/f.txt").path, out.path))
        assertEquals("d/e/f.txt", File(out, "d/e/f.txt").readText())
        val notZip = File(app.cacheDir, "bad.zip").apply { writeText("not a zip") }
        // A file that is not a zip makes unzipFile throw IOException rather than return false.
        assertThrows(IOException::class.java) { ZipUtils.unzipFile(notZip.path, out.path) }
    }

    @Test
    fun fileTypeIconFollowsTheExtensionInAnyCase() {
        val icon = { path: String? -> FileUtil.getFileTypeImageId(app, path) }
        // The extension match ignores case, and ".JPEG" maps to the jpg icon.
        assertEquals(R.drawable.ic_file_jpg, icon("a/B.JPEG"))
        assertEquals(R.drawable.ic_file_ico, icon("x.ico"))
        // Only the part after the last dot counts, so a URL path is handled.
        assertEquals(R.drawable.ic_file_pdf, icon("http://h/dir/x.pdf"))
        assertEquals(R.drawable.ic_file_zip, icon("p.zip"))
        assertEquals(R.drawable.ic_file_other, icon("noext"))
        // Both a missing extension and a null path fall back to the generic icon.
        assertEquals(R.drawable.ic_file_other, icon(null))
    }
}
