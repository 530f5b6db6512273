/*
 * Builds the app's activities under Robolectric and drives them through their views: InitActivity
 * refusing activation, MainActivity's version, address copy, help menu and two-press exit, a help
 * row opening PDFActivity, and LogActivity listing a doctor insert and a crash newest first. Each
 * test starts from resetAppState, because the database, preferences and snackbar queue otherwise
 * carry over from one test to the next. Work that the activities or Room finish later is awaited
 * with waitUntil, which runs the main looper while it polls.
 */
package com.philips.h.android

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.adapter.LogAdapter
import com.philips.h.android.entity.Doctor
import com.philips.h.android.util.AppLog
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.db
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import splitties.init.appCtx

@RunWith(RobolectricTestRunner::class)
class StartAndHelpTest {

    @Before
    fun setUp() = resetAppState()

    @Test
    fun activationIsRefusedWithNoListedDevice() {
        // Starts with no stored device id, so the final null check shows that the refused
        // activation stored none.
        AppPref.deviceId = null
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        init.findViewById<View>(R.id.viewSave).performClick()
        // Saving with every field empty sets the empty-field error on the device-id input layout.
        assertEquals("不能为空", init.findViewById<TextInputLayout>(R.id.inputLayoutDeviceId).error.toString())
        // With hospital, device id and code all filled, the next save gets past the empty checks
        // and fails on login verification instead.
        mapOf(R.id.etHospitalName to "医院", R.id.etDeviceId to "US-0001", R.id.etLoginVerification to "123456")
            .forEach { (id, value) -> init.findViewById<TextInputEditText>(id).setText(value) }
        init.findViewById<View>(R.id.viewSave).performClick()
        assertEquals("登录验证失败", init.findViewById<TextInputLayout>(R.id.inputLayoutLoginVerification).error.toString())
        // A refused activation saves no device id, starts no activity and leaves the screen open.
        assertNull(AppPref.deviceId)
        assertNull(shadowOf(init).nextStartedActivity)
        assertFalse(init.isFinishing)
    }

    @Test
    fun mainScreenShowsVersionCopiesTheAddressOpensHelpAndExitsOnSecondBack() {
        // The controller is kept so the finally block can take the activity through pause, stop
        // and destroy even when an assertion fails.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        try {
            assertEquals("1.1.0_20200924", main.findViewById<TextView>(R.id.tvVersion).text.toString())
            val state = main.findViewById<TextView>(R.id.tvServiceState)
            // The service-state text changes only after later main-looper work, so it is polled
            // for up to the default 10 s.
            waitUntil { state.text.startsWith("DICOM服务运行中") }
            state.performLongClick()
            val clip = (appCtx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            // Only the ":9999" port ending of the copied text is checked, so the host part may be
            // any address.
            assertTrue(clip.getItemAt(0).text.endsWith(":9999"))
            shadowOf(main).clickMenuItem(R.id.actionHelp)
            // nextStartedActivity takes the intent that the menu click queued; its component must
            // be HelpActivity.
            assertEquals(HelpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            // The first back press only shows the exit hint toast; the second one finishes the
            // activity.
            main.onBackPressed()
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
            assertFalse(main.isFinishing)
            main.onBackPressed()
            assertTrue(main.isFinishing)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun helpRowOpensItsPdfWithItsTitle() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        help.findViewById<View>(R.id.viewDataSecurityDoc).performClick()
        val intent = shadowOf(help).nextStartedActivity
        assertEquals("数据安全文档.pdf", intent.getStringExtra(EXTRA_ASSET_NAME))
        // Reads the asset's first four bytes to check that it is a PDF file, whose data begins
        // with %PDF.
        appCtx.assets.open("数据安全文档.pdf").use { assertEquals("%PDF", String(it.readNBytes(4))) }
        // PDFActivity gets the very intent the help row sent, and shows the asset name without its
        // .pdf suffix as its title.
        val pdf = Robolectric.buildActivity(PDFActivity::class.java, intent).setup().get()
        assertEquals("数据安全文档", pdf.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The zoom hint snackbar appears only after posted work runs, so it is polled.
        waitUntil { pdf.snackbarTexts().contains("双指缩放查看文档") }
    }

    @Test
    fun logScreenShowsANewDoctorAndACrashNewestFirst() {
        // Inserting a doctor leads to a log entry written off the test thread, so the log table is
        // polled until it has a row.
        runBlocking { db.doctorDao().insert(Doctor(0, "王医生", "超声科")) }
        waitUntil { runBlocking { db.logDao().getAll() }.isNotEmpty() }
        // Keeps the doctor entry and the crash entry at different times, which the newest-first
        // order checked below relies on.
        Thread.sleep(5)
        // The crash below goes to whatever default uncaught-exception handler is set once
        // AppLog.init has run; its entry must mention "boom".
        AppLog.init()
        // The main looper is not run here, as after a crash on the main thread; the entry is stored all the same.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertEquals(2, runBlocking { db.logDao().getAll() }.size)

        val logs = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val adapter = logs.findViewById<RecyclerView>(R.id.rv).adapter as LogAdapter
        // The adapter's list fills only after the activity's query returns, so it is polled rather
        // than read at once.
        waitUntil { adapter.dataList.size == 2 }
        assertEquals(listOf("crash", "doctor"), adapter.dataList.map { it.categoryRes })
        assertTrue(adapter.dataList[0].info.contains("boom"))
        val rv = logs.findViewById<RecyclerView>(R.id.rv)
        // row lays the list out so both view holders exist; each label joins category and action,
        // and the crash row has no action part.
        val labels = (0..1).map { rv.row(it).findViewById<TextView>(R.id.tvCategoryAndAction).text.toString() }
        assertEquals(listOf("错误", "医生/新增"), labels)
    }
}
