/*
 * Starts WelcomeActivity from the launcher intent under Robolectric and answers the protocol
 * dialog it shows at start. Disagreeing finishes the activity. Agreeing loads the body parts into
 * the database and shows the setup panel; there, starting setup needs the acceptance box ticked
 * before InitActivity opens, and the help entry opens HelpActivity. The two links in the dialog
 * text each start a document screen with a title and a PDF asset name.
 */
package com.philips.h.android

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        resetAppState()
        // deviceId is also cleared through AppPref's setter, on top of the wiped preference file.
        AppPref.deviceId = null
    }

    private fun startFromLauncher(): WelcomeActivity {
        val intent = launcherIntent()
        // Checks that the manifest's launcher activity is WelcomeActivity before building it with
        // that same intent.
        assertEquals(WelcomeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
    }

    /**
     * The protocol dialog is taken as the latest dialog shown; a dialog of another type would fail
     * the cast.
     */
    private fun protocolDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun disagreeEndsTheTask() {
        val activity = startFromLauncher()
        protocolDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the posted main-looper work so the finish takes effect before it is checked.
        idleMain()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeLoadsBodyPartsAndShowsTheSetupPanel() {
        val activity = startFromLauncher()
        assertTrue(protocolDialog().isShowing)
        protocolDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val panel = activity.findViewById<View>(R.id.containerInit)
        // The panel turns visible only after the agree click's later work has run, so it is
        // polled.
        waitUntil { panel.visibility == View.VISIBLE }
        val parts = runBlocking { db.bodyPartDao().getAll() }.map { it.name }
        // The body parts are expected in exactly this order, as getAll returns them.
        assertEquals(listOf("腹部", "心脏", "肺部"), parts)

        activity.findViewById<View>(R.id.viewInit).performClick()
        // With the box unticked, the first tap only brings up the agreement snackbar, which is
        // polled for because it appears after posted work.
        waitUntil { activity.snackbarTexts().contains("请勾选“我已阅读并同意《用户协议》和《隐私声明》”") }
        activity.findViewById<CheckBox>(R.id.cbAccept).isChecked = true
        activity.findViewById<View>(R.id.viewInit).performClick()
        // nextStartedActivity removes the intent it returns, so the help check sees only the start
        // from the help row.
        assertEquals(InitActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.viewHelp).performClick()
        assertEquals(HelpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun protocolLinksOpenTheTermsAndThePrivacyStatement() {
        val activity = startFromLauncher()
        val message = protocolDialog().findViewById<TextView>(android.R.id.message)!!
        // The message's clickable spans come back in text order, and exactly two are expected.
        val links = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        val opened = links.map { link ->
            link.onClick(message)
            shadowOf(activity).nextStartedActivity.let { it.getStringExtra(EXTRA_TITLE) to it.getStringExtra(EXTRA_ASSET_NAME) }
        }
        assertEquals(listOf("用户协议" to "用户协议.pdf", "隐私声明" to "隐私声明.pdf"), opened)
    }
}
