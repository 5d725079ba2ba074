package com.ralderen.picture

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.google.gson.JsonParser
import com.ralderen.picture.constant.ApiConfig
import com.ralderen.picture.stubs.StubServer
import com.ralderen.picture.ui.activity.guide.SplashActivity
import com.ralderen.picture.utils.SaveUtil
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Starts the app as its host does: the stub servers, then the Application and SplashActivity under
 * Robolectric; every activity the app starts is launched with its intent. Each screen reached is
 * printed with its texts and saved as target/screens/N-Name.png. Not a test.
 * Args: mobiles to sign in as first (the last token saved, the consent given).
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = StubServer.start(0)
        val base = "http://localhost:${server.port()}"
        System.setProperty("picture.api", base)
        args.forEach { System.setProperty("picture.token", signIn(base, server, it)) }
        val result = JUnitCore.runClasses(Run::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    private fun signIn(base: String, server: StubServer, mobile: String): String {
        val sent = call("$base/api/requestValidation?mobile=$mobile&app_id=156", null)
        val body = """{"app_id":156,"mobile":"$mobile","code":"${server.lastCode(mobile)}",""" +
            """"msg_id":"${sent.get("msg_id").asString}","channel":"official"}"""
        return call("$base/api/requestLoginValidation", body).get("token").asString
    }

    private fun call(url: String, json: String?) = (URL(url).openConnection() as HttpURLConnection).run {
        if (json != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(json.toByteArray()) }
        }
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    class Run {
        private var shots = 0

        @Test
        fun run() {
            ApiConfig.BASE = System.getProperty("picture.api")
            System.getProperty("picture.token")?.let {
                SaveUtil.token = it
                SaveUtil.setPrivate(true)
            }
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(activity)
            var dialog: Dialog? = null
            var quiet = 0
            while (quiet < 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(30)
                quiet++
                val next = app.nextStartedActivity
                val latest = ShadowDialog.getLatestDialog()
                if (next != null && next.component != null) {
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(next.component!!.className) as Class<Activity>
                    activity = Robolectric.buildActivity(type, next).setup().get()
                    show(activity)
                    quiet = 0
                } else if (latest != null && latest !== dialog && latest.isShowing) {
                    dialog = latest
                    show(activity, latest)
                    quiet = 0
                }
            }
            println("Waiting for the user on ${activity.javaClass.simpleName}" +
                (if (dialog?.isShowing == true) " (a dialog is open)" else ""))
        }

        private fun show(activity: Activity, dialog: Dialog? = null) {
            shadowOf(Looper.getMainLooper()).idle()
            val root = dialog?.window?.decorView ?: activity.window.decorView
            val name = activity.javaClass.simpleName + if (dialog != null) "-dialog" else ""
            println("== ${++shots} $name")
            texts(root).filter { it.isNotBlank() }.forEach { println("   $it") }
            if (root.width == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
                root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$shots-$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved $file")
        }
    }
}
