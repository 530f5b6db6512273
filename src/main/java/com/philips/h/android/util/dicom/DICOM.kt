/*
 * Holds the header fields of one DICOM file and decodes its pixel data into bitmaps on the IO
 * dispatcher, caching the list so later calls skip the file read.
 */
package com.philips.h.android.util.dicom

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.philips.h.android.entity.Doctor
import com.philips.h.android.util.db

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.dcm4che3.data.Attributes
import org.dcm4che3.data.Fragments
import org.dcm4che3.data.Tag
import org.dcm4che3.io.DicomInputStream

class DICOM(
    val patientName: String?,
    val doctorName: String?,
    val cardId: String?,
    val birthAt: Long, // ms
    val sex: Int?,
    val studyAt: Long, // ms
    val studyUID: String?,
    val modelName: String?,
    val sopUID: String?,
    val file: File,
    val numberOfFrames: Int
) {
    /**
     * Long division truncates; when birthAt is 0, as happens when no birth date was read, the span
     * runs from the epoch.
     */
    val age get() = (System.currentTimeMillis() - birthAt) / 31536000000

    private var framesCache: List<Bitmap>? = null

    suspend fun imageFrames(): List<Bitmap> {
        if (framesCache != null) {
            return framesCache!!
        }
        // A null dataset returns an empty list without caching it, so the next call reads the file
        // again.
        val dataset: Attributes = withContext(Dispatchers.IO) {
            val dis = DicomInputStream(file)
            try {
                dis.readDataset(-1, -1)
            } finally {
                dis.close()
            }
        } ?: return listOf()
        // Only fragments that are byte arrays are decoded, and a PixelData value that is not
        // Fragments yields an empty list.
        return withContext(Dispatchers.IO) {
            (dataset.getValue(Tag.PixelData) as? Fragments)?.filterIsInstance<ByteArray>()
                ?.filter { bitmapBuf -> bitmapBuf.any { it != 0.toByte() } } // drop all-black frames
                ?.map { imageBuf -> BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.size) }
                ?: listOf()
        }.apply {
            // Clearing drops the parsed pixel data once decoded; an empty result is still cached.
            dataset.clear()
            framesCache = this
        }
    }

    /**
     * doctorName is filled from the study description, so this returns the first doctor whose name
     * equals that text.
     */
    suspend fun findDoctor(): Doctor? =
        db.doctorDao().getAll().find { doctor -> doctor.name == doctorName }
}
