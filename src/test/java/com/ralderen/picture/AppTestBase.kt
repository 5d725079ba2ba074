package com.ralderen.picture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.stubs.StubServer
import com.ralderen.picture.utils.SaveUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The app as its tests run it: the stub servers in-process on a free port, the app's base URL
 * pointed at them, and a main looper that runs (with its clock) while replies arrive.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()
    val down get() = File(Environment.getExternalStorageDirectory(), "ralderen/down")

    @Before
    fun startServer() {
        server = StubServer.start(0)
        ApiConfig.BASE = "http://localhost:${server.port()}"
    }

    @After
    fun stopServer() = server.stop()

    /** Lets the main looper and the app's background work run until [done] holds. */
    fun waitFor(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /** Waits for the next activity the app starts and returns its intent. */
    fun started(): Intent {
        var next: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    /** Storage (all-files access reads the first storage volume, which Robolectric lacks) and camera. */
    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        ShadowEnvironment.addExternalDir("volume")
    }

    fun call(path: String, json: String? = null): JsonObject =
        (URL(ApiConfig.BASE + path).openConnection() as HttpURLConnection).run {
            if (json != null) {
                doOutput = true
                outputStream.use { it.write(json.toByteArray()) }
            }
            JsonParser.parseString(inputStream.reader().readText()).asJsonObject
        }

    /** Signs [mobile] in on the backend as LoginActivity does and saves the token, consent given. */
    fun signIn(mobile: String = "13800000001"): String {
        val msgId = call("/api/requestValidation?mobile=$mobile&app_id=156").get("msg_id").asString
        val token = call("/api/requestLoginValidation", """{"app_id":156,"mobile":"$mobile",
            "code":"${server.lastCode(mobile)}","msg_id":"$msgId","channel":"official"}""").get("token").asString
        SaveUtil.token = token
        SaveUtil.setPrivate(true)
        return token
    }

    /** A real picture file, as the picker hands one to the conversion screens. */
    fun picture(name: String = "photo.png", width: Int = 320, height: Int = 240): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, (x * 7 xor y * 13) * 0x10101)
        return File(app.cacheDir, name).also { ImageIO.write(image, name.substringAfter('.'), it) }
    }
}

/** The texts of the visible text views under [view], in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
