/*
 * Robolectric tests of the photo screen: a three-frame DICOM file is played, paused and closed
 * with a tap, and in editor mode two diameters give an EF and SV that come back as the activity
 * result.
 */
package com.philips.h.android

import android.view.View
import com.philips.h.android.fragment.PhotoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import splitties.init.appCtx

@RunWith(RobolectricTestRunner::class)
class PhotoActivityTest {
    @Test
    fun multiFramePlaysPausesAndClosesOnTap() {
        val file = copyDicom("multi.dcm")
        val intent = com.philips.kutil.assembleIntent(EXTRA_FILE_PATHS to arrayOf(file.absolutePath))
            .setClass(appCtx, PhotoActivity::class.java)
        // An activity created and destroyed at once acts as a screen left while its frames still
        // load.
        val left = Robolectric.buildActivity(PhotoActivity::class.java, intent).create()
        left.destroy()
        val activity = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        // Waits until a page fragment has decoded its frames.
        waitUntil { activity.supportFragmentManager.fragments.any { it is PhotoFragment && it.frames.isNotEmpty() } }
        // The screen left while loading stopped its load.
        assertTrue(left.get().pagerAdapter.framesList.isEmpty())
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PhotoFragment>().first()
        assertEquals(3, page.frames.size)
        val view = page.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.controllerView).visibility)
        // Playing shows the frames in singleFrame; pausing goes back to the zoomable view.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.singleFrame).visibility)
        // Frames given again while playing restart the one loop, so a pause stops the frames.
        page.frames = page.frames
        view.findViewById<View>(R.id.viewPlayPause).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.photoView).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.singleFrame).visibility)
        // The drawable is kept and compared by identity after 500 of idling; a frame loop still
        // running would have replaced it.
        val shown = view.findViewById<android.widget.ImageView>(R.id.photoView).drawable
        idleMain(500)
        assertTrue(shown === view.findViewById<android.widget.ImageView>(R.id.photoView).drawable)
        // Play resumes, and a tap on the playing frame finishes the activity once the main thread
        // drains.
        view.findViewById<View>(R.id.viewPlayPause).performClick()
        view.findViewById<View>(R.id.singleFrame).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editorComputesEjectionFractionAndReturnsIt() {
        val image = java.io.File(appCtx.filesDir, "frame.jpg").apply { writeBytes(ByteArray(4)) }
        val intent = com.philips.kutil.assembleIntent(EXTRA_IMAGE_PATHS to arrayOf(image.path), EXTRA_SHOW_AS_EDITOR to true)
            .setClass(appCtx, PhotoActivity::class.java)
        val activity = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        // The expected numbers follow V = 7/(2.4+D)·D³: D = 5 gives 118.24 and D = 3.5 gives
        // 50.87, so SV is 67.37 ml and EF is 67.37/118.24, or 56.98%.
        activity.findViewById<android.widget.EditText>(R.id.etLVEDD).setText("5")
        activity.findViewById<android.widget.EditText>(R.id.etLVESD).setText("3.5")
        val preview = activity.findViewById<android.widget.TextView>(R.id.tvPreview).text.toString()
        assertTrue(preview, preview.startsWith("EF：56.98%") && preview.contains("SV：67.37ml"))
        // Confirm returns RESULT_OK with the preview text, unchanged, as EXTRA_EDITED_DATA.
        activity.findViewById<View>(R.id.viewConfirm).performClick()
        val result = org.robolectric.Shadows.shadowOf(activity)
        assertEquals(android.app.Activity.RESULT_OK, result.resultCode)
        assertEquals(preview, result.resultIntent.getStringExtra(EXTRA_EDITED_DATA))
    }
}
