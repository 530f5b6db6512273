/*
 * Robolectric tests of reports: one is created from a received study, saved with its images and
 * patient, reopened and deleted; image rows keep their checks when recycled; the ICU template
 * shows its extra fields; saving for print first checks required fields; the print screen's HTML
 * is filled with unused parts hidden; and committing with a signature locks the report in the
 * list. Each test starts from reset state, template index 0 and an empty files directory.
 */
package com.philips.h.android

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.gcacace.signaturepad.views.SignaturePad
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.textfield.TextInputEditText
import com.philips.h.android.adapter.DICOMFileAdapter
import com.philips.h.android.adapter.ReportImageAdapter
import com.philips.h.android.adapter.ReportAdapter
import com.philips.h.android.entity.Report
import com.philips.h.android.entity.ReportImage
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.db
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.kutil.assembleIntent
import com.philips.kutil.gson
import java.io.File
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
import org.robolectric.shadows.ShadowDialog
import splitties.init.appCtx

@RunWith(RobolectricTestRunner::class)
class ReportTest {

    @Before
    fun setUp() {
        resetAppState()
        AppPref.reportTemplateIndex = 0
        appCtx.filesDir.listFiles()!!.forEach { it.delete() }
    }

    /**
     * Reads all stored reports, blocking until the query returns.
     */
    private fun reports() = runBlocking { db.reportDao().getAll() }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun reportFromAReceivedStudyIsSavedWithImagesAndPatientAndReopens() {
        listOf("us1.dcm", "us2.dcm", "us3.dcm").forEach { copyDicom(it) }
        // The report list's add button opens the DICOM list as selector; a study of 3 images goes
        // straight to the editor.
        val list = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        list.findViewById<View>(R.id.viewAdd).performClick()
        // The selector is started from the intent the list actually sent, so selector mode arrives
        // just as the list sets it.
        val selectorIntent = shadowOf(list).nextStartedActivity
        val selector = Robolectric.buildActivity(DICOMListActivity::class.java, selectorIntent).setup().get()
        shadowOf(selector).clickMenuItem(R.id.actionRescan)
        waitUntil { !DICOMFileManager.isScanning() }
        idleMain()
        val rows = selector.findViewById<RecyclerView>(R.id.rv)
        assertEquals(1, (rows.adapter as DICOMFileAdapter).dataList.size)
        // Choosing the study both starts the editor and finishes the selector.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val editorIntent = shadowOf(selector).nextStartedActivity
        assertTrue(selector.isFinishing)

        val editor = Robolectric.buildActivity(ReportCreateActivity::class.java, editorIntent).setup().get()
        // The report loads after a wait; a filled patient name marks that the study's data has
        // reached the form.
        waitUntil { editor.report != null && text(editor, R.id.etPatientName).isNotEmpty() }
        assertEquals("ZHANG San", text(editor, R.id.etPatientName))
        assertEquals("P001", text(editor, R.id.etCardId))
        assertEquals("男", text(editor, R.id.etPatientSex))
        // All three images of the study are preselected.
        assertEquals("已选3/6张图像", text(editor, R.id.tvSelectedImageCount))
        editor.findViewById<TextInputEditText>(R.id.etSeen).setText("肝脏大小正常")
        editor.findViewById<View>(R.id.viewSave).performClick()
        waitUntil { editor.isFinishing }

        val saved = reports().single()
        assertEquals("ZHANG San", saved.patientName)
        assertEquals("肝脏大小正常", saved.seen)
        // imagesJson holds one ReportImage per image; each is checked and its file f exists on
        // disk.
        val images = gson.fromJson<List<ReportImage>>(saved.imagesJson)
        assertEquals(3, images.size)
        assertTrue(images.all { it.ck && File(it.f).exists() })
        // Saving also stores the patient as a local patient under card id P001.
        assertEquals("ZHANG San", runBlocking { db.localPatientDao().get("P001") }!!.name)

        val intent = assembleIntent(EXTRA_REPORT_NUM to saved.reportNum).setClass(appCtx, ReportCreateActivity::class.java)
        val reopened = Robolectric.buildActivity(ReportCreateActivity::class.java, intent).setup().get()
        waitUntil { reopened.report != null && text(reopened, R.id.etSeen).isNotEmpty() }
        assertEquals("肝脏大小正常", text(reopened, R.id.etSeen))
        // A reopened report keeps its number, so that field is disabled.
        assertFalse(reopened.findViewById<View>(R.id.etReportNum).isEnabled)

        // Delete asks first, then removes the row and the report's image files.
        reopened.findViewById<View>(R.id.viewDelete).performClick()
        // Nothing is removed before the dialog is confirmed.
        assertTrue(reports().isNotEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { reopened.isFinishing }
        assertTrue(reports().isEmpty())
        // Deleting removes the image files listed in the saved report too.
        assertTrue(images.none { File(it.f).exists() })
    }

    /**
     * Binds row 0 and then row 1 into the same holder; a checkbox listener left from the first
     * bind could flip row 0 or write row 1's state, and the assertion shows neither value changed.
     */
    @Test
    fun aRecycledImageRowLeavesThePreviousImageChecked() {
        val editor = Robolectric.buildActivity(ReportCreateActivity::class.java).setup().get()
        val rv = editor.findViewById<RecyclerView>(R.id.rvImages)
        val adapter = rv.adapter as ReportImageAdapter
        adapter.dataList += listOf(ReportImage("a.jpg", true), ReportImage("b.jpg", false))
        val holder = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf(true, false), adapter.dataList.map { it.ck })
    }

    @Test
    fun icuTemplateShowsItsExtraFields() {
        // Index 1 selects the ICU template, which shows viewHospitalize and relabels the card-id
        // field.
        AppPref.reportTemplateIndex = 1
        val editor = Robolectric.buildActivity(ReportCreateActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.viewHospitalize).visibility)
        assertEquals("ID号*", editor.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.inputLayoutCardId).hint)
    }

    @Test
    fun saveAndPrintRefusesMissingRequiredFieldsThenOpensThePrintScreen() {
        val file = copyDicom("us1.dcm")
        val intent = assembleIntent(EXTRA_DICOM_FILE_PATH to file.path).setClass(appCtx, ReportCreateActivity::class.java)
        val editor = Robolectric.buildActivity(ReportCreateActivity::class.java, intent).setup().get()
        waitUntil { editor.report != null && text(editor, R.id.etPatientName).isNotEmpty() }
        // With the required doctor and content fields empty, printing shows both error lines
        // joined by a newline and saves nothing.
        editor.findViewById<View>(R.id.viewPrint).performClick()
        waitUntil(state = { editor.snackbarTexts() }) { editor.snackbarTexts().contains("医生信息输入有误\n报告内容输入有误") }
        assertTrue(reports().isEmpty())

        // Filling these four fields is enough for the save to pass.
        mapOf(R.id.etDepartment to "超声科", R.id.etBodyPart to "腹部", R.id.etSeen to "未见异常", R.id.etReportDescription to "正常")
            .forEach { (id, value) -> editor.findViewById<TextInputEditText>(id).setText(value) }
        editor.findViewById<View>(R.id.viewPrint).performClick()
        waitUntil { reports().isNotEmpty() }
        // Draining the main thread lets the print screen's start be recorded before it is read.
        idleMain()
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(ReportPdfActivity::class.java.name, next.component!!.className)
        // The print screen is told which report to show by its report number.
        assertEquals(reports().single().reportNum, next.getStringExtra(EXTRA_REPORT_NUM))
    }

    /**
     * Inserts a report and returns it as read back from the database by its report number.
     */
    private fun stored(report: Report): Report {
        runBlocking { db.reportDao().insert(report) }
        return runBlocking { db.reportDao().get(report.reportNum) }!!
    }

    private fun printScreen(report: Report) = Robolectric.buildActivity(
        ReportPdfActivity::class.java,
        assembleIntent(EXTRA_REPORT_NUM to report.reportNum).setClass(appCtx, ReportPdfActivity::class.java)
    ).setup().get()

    @Test
    fun filledHtmlHoldsTheReportAndHidesUnusedImageSlots() {
        // One checked image with a real file and one unchecked image are stored.
        val image = File(appCtx.filesDir, "a.jpg").apply { writeBytes(byteArrayOf(1)) }
        val report = stored(Report(reportNum = "LR1", patientName = "张三", seen = "所见<1>", data = "",
            imagesJson = gson.toJson(listOf(ReportImage(image.path, true), ReportImage("b.jpg", false)))))
        val screen = printScreen(report)
        val web = screen.findViewById<WebView>(R.id.web)
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The angle brackets in seen reach the HTML escaped.
        assertTrue(html.contains("张三") && html.contains("所见&lt;1&gt;") && html.contains("LR1"))
        assertTrue(html.contains("src=\"file://${image.path}\""))
        // Only slot 0 is filled, for the one checked image; slots 1 to 5 carry no imageShow marker
        // and a hidden element is present.
        assertTrue((1..5).all { html.contains("display:none\">") && !html.contains("imageShow$it") })
        assertTrue(html.contains("imageShow0"))
        // With empty data the reportData placeholder stays in a hidden paragraph, and with no
        // signature the sign block is hidden.
        assertTrue(html.contains("<p style=\"display:none\">reportData</p>"))
        assertTrue(html.contains("<div class=\"sign\" style=\"display:none\">"))
    }

    @Test
    fun commitStoresTheSignatureAndTheRowCannotBeDeleted() {
        val report = stored(Report(reportNum = "LR2", patientName = "李四"))
        val screen = printScreen(report)
        waitUntil { screen.report != null }
        val pad = screen.findViewById<SignaturePad>(R.id.signPad)
        // All events share the down time t; ten moves of 10 and 5 pixels draw a stroke, so the pad
        // is no longer empty.
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1..10) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10f + i * 10, 10f + i * 5, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 110f, 60f, 0))
        assertFalse(pad.isEmpty)
        screen.findViewById<View>(R.id.viewPrint).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { reports().single().isCommitted }

        val committed = reports().single()
        assertTrue(File(committed.signFilePath).exists())
        // The committed template index is the 0 set in setUp.
        assertEquals(0, committed.committedTemplateIndex)

        val list = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        waitUntil { (rv.adapter as ReportAdapter).dataList.size == 1 }
        // In the list a committed report cannot be selected, neither by long click nor by click,
        // so it cannot be deleted.
        rv.row(0).performLongClick()
        assertTrue((rv.adapter as ReportAdapter).selections.isEmpty())
        rv.row(0).performClick()
        assertTrue((rv.adapter as ReportAdapter).selections.isEmpty())
    }
}
