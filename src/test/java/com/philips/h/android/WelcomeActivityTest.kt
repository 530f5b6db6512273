package com.philips.h.android

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.db
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        resetAppState()
        AppPref.deviceId = null
    }

    private fun startFromLauncher(): WelcomeActivity {
        val intent = launcherIntent()
        assertEquals(WelcomeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
    }

    private fun protocolDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun disagreeEndsTheTask() {
        val activity = startFromLauncher()
        protocolDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeLoadsBodyPartsAndShowsTheSetupPanel() {
        val activity = startFromLauncher()
        assertTrue(protocolDialog().isShowing)
        protocolDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val panel = activity.findViewById<View>(R.id.containerInit)
        waitUntil { panel.visibility == View.VISIBLE }
        val parts = runBlocking { db.bodyPartDao().getAll() }.map { it.name }
        assertEquals(listOf("腹部", "心脏", "肺部"), parts)
    }
}
