/*
 * Holds one report's patient, doctor and diagnosis data, with its images kept as a JSON list in
 * imagesJson and a signature file path. The defaults stamp creation time and derive reportNum from
 * it.
 */
package com.philips.h.android.entity

import com.github.salomonbrys.kotson.fromJson
import com.philips.kutil.gson
import java.io.File

/**
 * 报告
 */
data class Report(
    var id: Long = 0,
    var reportNum: String = "LR" + System.currentTimeMillis(),
    val createAt: Long = System.currentTimeMillis(),
    var modifyAt: Long = System.currentTimeMillis(),
    var patientName: String = "",
    var patientCardId: String = "",
    var patientAge: Int = -1,
    var patientSex: Int = -1,
    var patientHeight: Float = 0F,
    var patientWeight: Float = 0F,

    var doctorName: String = "",
    var department: String = "",
    var bodyPart: String = "",
    var imagesJson: String = "[]", // List<ReportImage>

    var diagnosis: String = "",
    var data: String = "",

    var seen: String = "",

    var description: String = "",

    var recorder: String = "",

    var modelName: String = "",
    var studyUID: String = "",

    var signFilePath: String = "",

    var extraHeaderJson: String = "",
    var extraBodyJson: String = "",
    var extraFooterJson: String = "",

    var committedTemplateIndex: Int = -1
) {

    /**
     * Removes on-disk files linked to this report; the record itself is unchanged.
     */
    fun deleteRelatedFiles() {
        // Parses imagesJson and builds a File from each entry's f; the default "[]" yields no
        // deletions.
        gson.fromJson<List<ReportImage>>(imagesJson)
            .map { File(it.f) }
            .filter { it.exists() }
            .forEach(File::delete)

        File(signFilePath).also { if (it.exists()) it.delete() }
    }

    /**
     * True once signFilePath has non-blank text, whether or not that file exists.
     */
    val isCommitted: Boolean get() = signFilePath.isNotBlank()


    /**
     * Checks the signature file on disk, so a committed report can still return false here.
     */
    fun signFileValid() = File(signFilePath).exists()

}
