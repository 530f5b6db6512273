/*
 * Builds the launcher activity, keeps the main looper working for the chosen number of real
 * seconds, then draws the window and any showing dialog into one bitmap and saves it as a PNG
 * named after the activity class.
 */
package com.philips.h.android

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as the launcher does, runs it for -Dlaunch.seconds (default 5) and writes a PNG of
 * the screen into target/. Left out of the default test run; see the README for its command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun launch() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java, launcherIntent()).setup()
        // A value that is not an integer makes toInt throw.
        val seconds = System.getProperty("launch.seconds", "5").toInt()
        val end = System.currentTimeMillis() + seconds * 1000L
        // Short idle steps alternate with 20 ms sleeps, so work posted from other threads during
        // the wait is handled too.
        while (System.currentTimeMillis() < end) {
            idleMain(100)
            Thread.sleep(20)
        }
        val root = controller.get().window.decorView.rootView
        // Each side is at least 1 because createBitmap rejects a zero width or height, as a window
        // not yet laid out would have.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A showing dialog, such as the protocol dialog, has a window of its own.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            // The translation centres the dialog: a 1080-wide window and an 800-wide dialog give
            // an x offset of 140.
            dialog.draw(canvas)
        }
        val file = File("target/launch-${controller.get().javaClass.simpleName}.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.path}")
    }
}
