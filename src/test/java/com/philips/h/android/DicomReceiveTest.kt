/*
 * Runs the app's DICOM receiver inside Robolectric and drives it with the external storescu tool,
 * which must be on the PATH: a store into a blocked path fails, a real store is written, listed
 * and shown in the open list, and the same store sent again is refused without a second file.
 */
package com.philips.h.android

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.philips.h.android.adapter.DICOMFileAdapter
import com.philips.h.android.util.dicom.DICOMFileManager
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import splitties.init.appCtx

@RunWith(RobolectricTestRunner::class)
class DicomReceiveTest {

    /**
     * Sends the file to port 9999 on the local host and returns storescu's exit code after
     * printing its merged output; check throws if the process has not ended within 30 seconds.
     */
    private fun storescu(file: File): Int {
        val process = ProcessBuilder("storescu", "-xy", "-aec", "PHILIPS-US", "127.0.0.1", "9999", file.path)
            .redirectErrorStream(true).start()
        check(process.waitFor(30, TimeUnit.SECONDS))
        println(process.inputStream.bufferedReader().readText())
        return process.exitValue()
    }

    @Test
    fun storeFromARealPeerIsListedAndADuplicateRefused() {
        resetAppState()
        appCtx.filesDir.listFiles()!!.forEach { it.delete() }
        val source = File.createTempFile("peer", ".dcm")
        TestSupport::class.java.getResourceAsStream("/dicom/us1.dcm")!!.use { input -> source.outputStream().use { input.copyTo(it) } }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val list = Robolectric.buildActivity(DICOMListActivity::class.java).setup().get()
        try {
            val state = activity.findViewById<TextView>(R.id.tvServiceState)
            // Stores are sent only once the service reports itself running and the startup scan
            // has found no files.
            waitUntil { state.text.startsWith("DICOM服务运行中") }
            waitUntil { activity.snackbarTexts().any { it.startsWith("扫描完成：0个文件") } }

            // A store that cannot be written is answered with a failure status and lists nothing.
            val blocked = File(appCtx.filesDir, "1.2.826.0.1.3680043.10.1024.100.1.1.part").apply { mkdir() }
            // Exit code 1 is how the failure status reaches the test; the directory is removed
            // right after so the next store can write.
            assertEquals(1, storescu(source))
            blocked.delete()
            assertEquals(0, DICOMFileManager.getDicomList().size)

            assertEquals(0, storescu(source))
            waitUntil { DICOMFileManager.getDicomList().size == 1 }
            val stored = appCtx.filesDir.listFiles { f -> f.extension == "dcm" }!!
            // The stored name is the blocked .part name with its dots dropped and .dcm in place of
            // .part.
            assertEquals(listOf("1282601368004310102410011.dcm"), stored.map { it.name })
            assertEquals("ZHANG San", DICOMFileManager.getDicomList()[0].patientName)
            // The open DICOM list hears ACTION_DICOM_LIST_CHANGE and shows the new study.
            waitUntil { (list.findViewById<RecyclerView>(R.id.rv).adapter as DICOMFileAdapter).dataList.size == 1 }
            waitUntil { list.snackbarTexts().contains("收到1个文件") }

            // A repeat of the same file still exits with 0, so the refusal shows only in the
            // snackbar and in the list and file counts staying at one.
            assertEquals(0, storescu(source))
            waitUntil { activity.snackbarTexts().contains(activity.getString(R.string.dicom_duplicated)) }
            assertEquals(1, DICOMFileManager.getDicomList().size)
            assertEquals(1, appCtx.filesDir.listFiles { f -> f.extension == "dcm" }!!.size)
        } finally {
            controller.pause().stop().destroy()
            source.delete()
        }
    }
}
