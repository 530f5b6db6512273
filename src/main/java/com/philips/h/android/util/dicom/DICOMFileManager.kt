/*
 * Keeps a process-wide list of .dcm files under the app's files directory and their parsed
 * headers, both ordered newest-modified first. scanAsync runs scan, which walks the directory,
 * deletes stale files and parses the rest with bulk data skipped. Single files enter through
 * addDicomIfNoExistsFromFile and leave through deleteDicomFile. Each scan clears and rebuilds both
 * lists from disk.
 */
package com.philips.h.android.util.dicom

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.R
import com.philips.kutil.getContentView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.dcm4che3.data.Tag
import org.dcm4che3.io.DicomInputStream

/**
 * Multi-frame entries add nothing and the others add their frame count, which is 1 when the tag is
 * absent; frames [1, 3, 1] give 2.
 */
fun List<DICOM>.getSingleFrameImageCount(): Int {
    var result = 0
    for (dicom in this)
        result += if (dicom.numberOfFrames > 1) 0 else dicom.numberOfFrames
    return result
}

object DICOMFileManager {

    val dcmFiles = ArrayList<File>()
    private val dicomList = ArrayList<DICOM>()
    private val mainScope by lazy { MainScope() }

    fun getDicomList(): List<DICOM> = dicomList

    fun getDicomSavingDir(context: Context): File = context.filesDir!!

    /**
     * A match on sopUID calls onConflict, deletes the new file and returns the existing entry. Two
     * null UIDs also count as a match. Otherwise the new entry is added, both lists are resorted
     * newest first, and the new entry is returned. Null comes back when the header yields no
     * dataset.
     */
    suspend fun addDicomIfNoExistsFromFile(f: File, onConflict: () -> Unit = {}): DICOM?{
        return resolveDcmFile(f)?.let { new ->
            dicomList.find { it.sopUID == new.sopUID }.apply {
                if(this != null){
                    onConflict.invoke()
                    f.delete()
                } else {
                    dicomList.add(new)
                    if(dicomList.size > 1){ dicomList.sortByDescending { it.file.lastModified() } }
                    dcmFiles.add(f)
                    if(dcmFiles.size > 1){ dcmFiles.sortByDescending { it.lastModified() } }
                }
            } ?: new
        }
    }

    /**
     * Matches by absolute path, so a different File object for the same path is still removed from
     * both lists before the file is deleted.
     */
    fun deleteDicomFile(f: File){
        dcmFiles.find { it.absolutePath == f.absolutePath }?.let { hit ->
            dcmFiles.remove(hit)
        }
        dicomList.find { it.file.absolutePath == f.absolutePath }?.let { dcm ->
            dicomList.remove(dcm)
        }
        f.delete()
    }

    /**
     * A freshly parsed result is returned without being added to dicomList.
     */
    suspend fun getOrResolveDICOM(f: File): DICOM?{
        return dicomList.find { it.file.absolutePath == f.absolutePath }
            ?: resolveDcmFile(f)
    }

    private var scanning: Job? = null
    fun isScanning() = scanning != null && scanning?.isCompleted == false

    @Suppress("DeferredResultUnused")
    fun scanAsync(
        activity: FragmentActivity, showUI: Boolean = true,
        done: () -> Unit = {}
    ): Job {
        // Cancels any running scan first. On a failing file an indefinite snackbar offers a retry
        // that restarts the whole scan, and done is not called.
        scanning?.cancel()
        scanning = mainScope.launch {
            val start = System.currentTimeMillis()
            val errFile = scan(activity)
            if(errFile != null){
                val message = activity.resources.getString(R.string.fmt_dicom_file_error, errFile.name)
                Snackbar.make(activity.getContentView()!!, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry){
                        scanAsync(activity, showUI, done)
                    }.show()
                return@launch
            }

            // Elapsed milliseconds over 1000, e.g. 2500 ms gives 2.5.
            val spentSec = (System.currentTimeMillis() - start).toFloat() / 1000
            if(showUI){
                val message = activity.resources.getString(R.string.fmt_scan_finished, dicomList.size, spentSec)
                Snackbar.make(activity.getContentView()!!, message, Snackbar.LENGTH_LONG).show()
            }
            done()
        }
        return scanning!!
    }


    /**
     * Returns the first file whose header yields no dataset and stops there, leaving later files
     * unparsed; null means every kept file parsed.
     */
    private suspend fun scan(context: Context): File? {
        dicomList.clear()
        dcmFiles.clear()
        dcmFiles.addAll(withContext(Dispatchers.IO) {
            findDcmFile(DICOMFileManager.getDicomSavingDir(context))
        })
        if(dcmFiles.size > 1){ dcmFiles.sortByDescending { it.lastModified() } }

        dcmFiles.forEach { f ->
            // files older than 30 days are removed
            if (System.currentTimeMillis() - f.lastModified() > 2592000000L) {
                f.delete()
            } else {
                resolveDcmFile(f)?.let {
                    dicomList.add(it)
                } ?: return f
            }
        }
        if(dicomList.size > 1){ dicomList.sortByDescending { it.file.lastModified() } }

        return null
    }

    /**
     * Depth-first walk that skips hidden entries and treats a directory whose listFiles is null as
     * empty. It keeps files whose extension is dcm in any case.
     */
    private fun findDcmFile(file: File): List<File> {
        val files = ArrayList<File>()
        if (file.isHidden) return files
        if (file.isDirectory) {
            val children = file.listFiles()
            if (children != null) {
                children.forEach {
                    files.addAll(findDcmFile(it))
                }
            } else {
                return files
            }
        } else if (file.extension.equals("dcm", ignoreCase = true)) {
            files.add(file)
        }
        return files
    }

    private suspend fun resolveDcmFile(file: File): DICOM? {
        val dataSet = withContext(Dispatchers.IO) {
            val inputStream = DicomInputStream(file)
            // Pixel data is not loaded, so only header attributes are parsed.
            inputStream.setIncludeBulkData(DicomInputStream.IncludeBulkData.NO)
            val attr = inputStream.readDataset(-1, -1)
            inputStream.close()
            attr
        }

            dataSet?.run {
                // (0010,0010) Patient Name
                val patientName = getString(Tag.PatientName)
                // (0010,0030) Patient DOB
                val patientDOB = getDate(Tag.PatientBirthDate)
                //(0010,0020)Patient ID
                val patientId = getString(Tag.PatientID)
                // (0010,0040) Patient Sex
                val patientSex = getString(Tag.PatientSex)
                // (0008,1030) Study Description
                val studyDesc = getString(Tag.StudyDescription)
                // (0008,0020) Study Date
                val studyDate = getDate(Tag.StudyDate)
                // (0020,000D) Study Instance UID
                val studyId = getString(Tag.StudyInstanceUID)
                // (0008,1090) Manufacturer's Model Name
                val modelName = getString(Tag.ManufacturerModelName)
                // (0008,0018) SOP Instance UID
                val uid = getString(Tag.SOPInstanceUID)
                // (0028,0008) Number of Frames
                val frames = getInt(Tag.NumberOfFrames, 1)
                clear()
                // Caret separators become spaces, the study description fills doctorName, and
                // missing dates become 0. Sex maps M to 1, F to 0 and anything else to null.
                return DICOM(
                    patientName?.replace("^", " "),
                    studyDesc?.replace("^", " "),
                    patientId, patientDOB?.time ?: 0L,
                    when(patientSex){ "M" -> 1 "F" -> 0 else -> null }, //male 1, female 0 or indetermined
                    studyDate?.time ?: 0L,
                    studyId, modelName, uid, file, frames)
            }

            return null


    }
}
