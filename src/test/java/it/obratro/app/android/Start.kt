/*
 * Launches the app, at the link in the link system property if one is set, and lets it run a fixed
 * number of rounds. It then prints the visible texts of the screen, any started activity and any
 * dialog, and renders the decor view to a PNG.
 */
package it.obratro.app.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/** The start (see README): prints the texts on screen and writes target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTestBase() {
    /**
     * Walks the view tree depth first, so texts come in layout order. It drops empty texts and any
     * subtree that is not shown, which includes views whose ancestor is hidden.
     */
    private fun texts(view: View): List<CharSequence> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun start() {
        launch(System.getProperty("link")?.let { link(it) })
        var ticks = 0
        // The predicate is false for 30 calls and true on the 31st, so the wait lasts a fixed
        // number of rounds whatever the screen does.
        waitUntil { ++ticks > 30 }
        val screen = activity.window.decorView
        println("Screen: " + texts(screen))
        Shadows.shadowOf(activity).nextStartedActivity?.let { println("Started: $it") }
        dialog()?.let { println("Dialog: " + texts(it.window!!.decorView)) }
        // The NATIVE graphics mode makes draw render real pixels into this bitmap, which is the
        // size of the decor view.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
