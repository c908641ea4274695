package it.obratro.app.android

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.TextView
import backend.Backend
import com.belvadex.atlas.EventBus
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Runs the app against the backend stand-in, whose URL is set before the application starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val backend by lazy { Backend().also { System.setProperty("atlas.baseUrl", it.start()) } }

        @BeforeClass @JvmStatic fun startBackend() {
            backend
        }

        fun link(uri: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    }

    var controller: ActivityController<MainActivity>? = null
    val activity get() = controller!!.get()
    val router get() = activity.getMainRouter()

    /** Launches MainActivity and waits for the main screen. */
    fun launch(intent: Intent? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitUntil { activity.getMainController() != null }
    }

    /** Delivers a link as Android does to an activity in front. */
    fun open(uri: String) {
        controller!!.pause().newIntent(link(uri)).resume()
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        Assert.fail("timed out")
    }

    fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    fun title() = activity.findViewById<TextView>(R.id.tvTitle).text.toString()

    /** The requests the backend got since the last call. */
    fun requests() = generateSequence { backend.server.takeRequest(0, TimeUnit.MILLISECONDS) }.toList()

    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    @After fun tearDown() {
        close()
        shadowOf(getMainLooper()).idle()
        EventBus.instance.lastEvents.clear()
        backend.apply {
            maintenance = null
            minimumVersion = "0"
            latestVersion = "0"
            accessTokens.clear()
            refreshTokens.clear()
        }
        requests()
    }
}
