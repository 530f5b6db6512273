/*
 * Robolectric tests of the DICOM list: sample files are copied into the app's files directory and
 * a rescan is run, then the tests check grouping into studies, both sort orders, deletion after
 * confirmation, the patient list built from the same scan, and a scan stopped by an unreadable
 * file.
 */
package com.philips.h.android

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.philips.h.android.adapter.DICOMFileAdapter
import com.philips.h.android.adapter.PatientAdapter
import com.philips.h.android.util.dicom.DICOMFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DicomListTest {
    private val hour = 3_600_000L

    @Before
    fun setUp() {
        resetAppState()
        // Each test starts with an empty files directory, so only the files it copies are scanned.
        appCtx.filesDir.listFiles()!!.forEach { it.delete() }
    }

    /**
     * Copies four samples, opens the list, asks for a rescan from the menu and waits until the
     * manager reports the scan over, then drains the main thread so the adapter holds the result.
     */
    private fun scanned(): DICOMListActivity {
        // Study 1 (three files, studied 2026-12-01) was received after study 2 (studied 2026-12-10).
        copyDicom("us1.dcm", hour); copyDicom("us2.dcm", hour); copyDicom("us3.dcm", hour)
        copyDicom("us4.dcm", 2 * hour)
        val activity = Robolectric.buildActivity(DICOMListActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.actionRescan)
        waitUntil { !DICOMFileManager.isScanning() }
        idleMain()
        return activity
    }

    private fun adapterOf(activity: DICOMListActivity) =
        activity.findViewById<RecyclerView>(R.id.rv).adapter as DICOMFileAdapter

    /**
     * Each study is reduced to its first file's patient name and its file count, so a three-file
     * study gives the pair (name, 3).
     */
    private fun studies(activity: DICOMListActivity) = adapterOf(activity).dataList.map { it[0].patientName to it.size }

    @Test
    fun groupsByStudySortsAndDeletesAfterConfirmation() {
        val activity = scanned()
        assertEquals(listOf("ZHANG San" to 3, "LI Si" to 1), studies(activity))

        shadowOf(activity).clickMenuItem(R.id.actionSortByStudyAt)
        assertEquals(listOf("LI Si" to 1, "ZHANG San" to 3), studies(activity))

        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // Draining the main thread first lets the RecyclerView lay out its rows, so a view holder
        // exists at position 0.
        idleMain()
        // After the sort, position 0 holds the one-file study, so that study is the one selected
        // and deleted.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        assertTrue(adapterOf(activity).isInEditMode)
        activity.findViewById<FloatingActionButton>(R.id.viewDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(listOf("ZHANG San" to 3), studies(activity))
        // Only the three files of the kept study remain; the fourth was deleted from disk, not
        // just from the list.
        assertEquals(listOf("us1.dcm", "us2.dcm", "us3.dcm"), appCtx.filesDir.list()!!.filter { it.endsWith(".dcm") }.sorted())
    }

    @Test
    fun patientListShowsOneRowPerPatient() {
        scanned()
        val patients = Robolectric.buildActivity(PatientInfoActivity::class.java).setup().get()
        val adapter = patients.findViewById<RecyclerView>(R.id.rv).adapter as PatientAdapter
        // Four files from two patients give two rows, in the same order as the default study list,
        // and the empty-state text stays invisible.
        assertEquals(listOf("ZHANG San", "LI Si"), adapter.dataList.map { it.patientName })
        assertEquals(View.INVISIBLE, patients.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun aFileThatDoesNotParseStopsTheScanWithItsSnackbar() {
        // One good file and one holding plain text: the scan must stop on the broken one, name it
        // in a snackbar and no longer be scanning.
        copyDicom("us1.dcm", hour)
        java.io.File(appCtx.filesDir, "broken.dcm").writeText("not a DICOM file")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            val message = activity.getString(R.string.fmt_dicom_file_error, "broken.dcm")
            waitUntil { activity.snackbarTexts().contains(message) }
            assertFalse(DICOMFileManager.isScanning())
        } finally {
            // The activity is torn down even when the wait fails, so it does not outlive the test.
            controller.pause().stop().destroy()
        }
    }
}
