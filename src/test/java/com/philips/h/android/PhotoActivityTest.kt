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
        val activity = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is PhotoFragment && it.frames.isNotEmpty() } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PhotoFragment>().first()
        assertEquals(3, page.frames.size)
        val view = page.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.controllerView).visibility)
        // Playing shows the frames in singleFrame; pausing goes back to the zoomable view.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.singleFrame).visibility)
        view.findViewById<View>(R.id.viewPlayPause).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.photoView).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.singleFrame).visibility)
        view.findViewById<View>(R.id.viewPlayPause).performClick()
        view.findViewById<View>(R.id.singleFrame).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }
}
