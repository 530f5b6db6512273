/*
 * Edits one examination report: it fills the fields from a DICOM file, a saved database report, or
 * both, mirrors each input back into the in-memory report as the user types, and writes it to the
 * database on save. onCreate wires the views, then a coroutine on mainScope builds report and
 * calls setupUiWithReport, which snapshots the report as JSON into lastSavedJson and pushes its
 * values into the views. Back navigation compares that snapshot with the current JSON to decide
 * whether to warn about unsaved changes. save validates only when printing, inserts or updates,
 * quietly stores new doctors and patients, and either finishes or opens the PDF screen, whose
 * successful return also closes this one. Captured images are JPEG files that onDestroy deletes
 * unless the report was opened from the database or saved.
 */
package com.philips.h.android

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.adapter.ReportImageAdapter
import com.philips.h.android.adapter.SexAdapter
import com.philips.h.android.entity.Doctor
import com.philips.h.android.entity.LocalPatient
import com.philips.h.android.entity.Report
import com.philips.h.android.entity.ReportImage
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.EXTRA_SHOW_AS_SELECTOR
import com.philips.h.android.util.FabExpander
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.db
import com.philips.h.android.util.dicom.DICOM
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.h.android.util.inputDecimalLimit
import com.philips.h.android.util.toSexString
import com.philips.kutil.assembleIntent
import com.philips.kutil.getContentView
import com.philips.kutil.gson
import com.philips.kutil.isJSON
import com.philips.kutil.onEditableChange
import com.philips.kutil.onTextChange
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import splitties.toast.createToast

/**
 * Upper bound on checked images: imported images beyond this count start unchecked, and printing
 * is refused while more than this many are checked.
 */
const val MAX_SELECTION_COUNT = 6

/**
 * Intent extra carrying the report number to load from the database; it is also passed on to the
 * PDF screen.
 */
const val EXTRA_REPORT_NUM = "com.philips.h.android.EXTRA_REPORT_NUM"
/**
 * Intent extra with a DICOM file path; the path is ignored when the file does not exist.
 */
const val EXTRA_DICOM_FILE_PATH = "com.philips.h.android.EXTRA_DICOM_FILE_PATH"

/**
 * Request codes for startActivityForResult; onActivityResult dispatches on them and processes only
 * RESULT_OK replies.
 */
const val ACTION_SELECT_DOCTOR = 0x01
const val ACTION_SELECT_PATIENT = 0x02
const val ACTION_SELECT_SEEN_TEMPLATE = 0x0B
const val ACTION_SELECT_DESC_TEMPLATE = 0x0C
const val ACTION_FILL_DATA_WITH_EDITOR = 0x0D
const val ACTION_PRINT = 0x15

/**
 * report stays null until the loading coroutine in onCreate has run, so edits made before then are
 * dropped by the report?. calls in the field watchers.
 */
class ReportCreateActivity : AppCompatActivity() {

    /**
     * Report number from the launching intent; null or blank means no saved report is looked up.
     */
    private val editingReportNum by lazy { intent.getStringExtra(EXTRA_REPORT_NUM) }
    /**
     * Resolved once on first access; null when the extra is missing or the path does not exist at
     * that moment.
     */
    private val dicomFile by lazy {
        val filePath = intent.getStringExtra(EXTRA_DICOM_FILE_PATH)
        if (filePath != null) {
            val file = File(filePath)
            if (file.exists()) file else null
        } else null
    }

    /**
     * Decides update versus insert. && binds tighter than ||, so this is true for a stored id
     * above 0, or for a given report number with no usable DICOM file. Example: id 0, number "R1",
     * no DICOM file gives true; the same with a DICOM file gives false, so save inserts.
     */
    private fun inEditMode() = (report?.id ?: -1L) > 0 || !editingReportNum.isNullOrBlank() && dicomFile == null

    /**
     * Scope for the loading, saving and deleting coroutines; work runs on the main thread unless
     * moved with withContext.
     */
    private val mainScope by lazy { MainScope() }

    /**
     * Expands or collapses the tool buttons inside viewTool; driven by focus on the edit fab.
     */
    private val fabExpander by lazy { FabExpander(findViewById<LinearLayout>(R.id.viewTool)) }

    /**
     * Image list adapter; its dataList is the in-memory source of image paths and checked flags
     * used by saving, printing checks and onDestroy.
     */
    private val adapter by lazy { ReportImageAdapterFactory(this)() }

    /**
     * Parsed once on first access from report.extraHeaderJson, or empty if that is not JSON; the
     * three header watchers write into this object and serialize it back into the report.
     */
    private val reportExtraHeader by lazy {
        if (report?.extraHeaderJson.isJSON()) JSONObject(report!!.extraHeaderJson) else JSONObject()
    }

    /**
     * Read by deleteReportAndFinish; null until loading finishes, and stays null when neither a
     * DICOM file nor a saved report yields one.
     */
    var report: Report? = null

    /**
     * Whether onDestroy deletes the image files; cleared when a saved report is opened on its own,
     * and after any save.
     */
    private var autoDeleteImages = true
    /**
     * JSON of report at load time or at the last save; onBackPressed compares the current JSON
     * against it.
     */
    private var lastSavedJson = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_create)

        findViewById<RecyclerView>(R.id.rvImages).adapter = adapter
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex).setAdapter(SexAdapter(this))

        // Start with the tool menu collapsed; gaining focus on viewEdit opens it and losing focus
        // closes it.
        fabExpander.expanded = false

        findViewById<FloatingActionButton>(R.id.viewEdit).run {
            // clicking the focused fab collapses the tool menu
            setOnClickListener { if (hasFocus()) clearFocus() }
            setOnFocusChangeListener { _, hasFocus -> fabExpander.expanded = hasFocus }
        }

        // Save finishes the screen; print validates, saves and opens the PDF view; delete asks for
        // confirmation first.
        findViewById<FloatingActionButton>(R.id.viewSave).setOnClickListener { save() }
        findViewById<FloatingActionButton>(R.id.viewPrint).setOnClickListener { save(andPrint = true) }
        findViewById<FloatingActionButton>(R.id.viewDelete).setOnClickListener(DeleteClickListener(this))

        // watch input changes and update report
        findViewById<TextInputEditText>(R.id.etReportNum).onTextChange { report?.reportNum = it }

        // Opens the patient list in selector mode; the choice comes back through
        // ACTION_SELECT_PATIENT.
        findViewById<MaterialButton>(R.id.viewSelectPatient).setOnClickListener {
            assembleIntent(EXTRA_SHOW_AS_SELECTOR to true).apply {
                setClass(this@ReportCreateActivity, LocalPatientInfoActivity::class.java)
                startActivityForResult(this, ACTION_SELECT_PATIENT)
            }
        }

        findViewById<TextInputEditText>(R.id.etPatientName).onTextChange { report?.patientName = it }
        // Maps the shown sex label to the stored code: female 0, male 1, and anything else,
        // including empty text, -1.
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex).onTextChange {
            report?.patientSex = when(it) {
                resources.getString(R.string.sex_female) -> 0
                resources.getString(R.string.sex_male) -> 1
                else -> -1
            }
        }
        // Non-numeric or empty age is stored as -1, which setupUiWithReport shows as an empty
        // field.
        findViewById<TextInputEditText>(R.id.etPatientAge).onTextChange { report?.patientAge = it.toIntOrNull() ?: -1 }
        findViewById<TextInputEditText>(R.id.etCardId).onTextChange { report?.patientCardId = it }

        // The editable is passed to inputDecimalLimit before parsing; text that fails to parse
        // stores 0f, which setupUiWithReport shows as empty.
        findViewById<TextInputEditText>(R.id.etPatientHeight).onEditableChange {
            it.inputDecimalLimit(1)
            report?.patientHeight = it.toString().toFloatOrNull() ?: 0f
        }
        findViewById<TextInputEditText>(R.id.etPatientWeight).onEditableChange {
            it.inputDecimalLimit(1)
            report?.patientWeight = it.toString().toFloatOrNull() ?: 0f
        }

        // Doctor selection works like the patient picker and returns through ACTION_SELECT_DOCTOR.
        findViewById<MaterialButton>(R.id.viewSelectDoctor).setOnClickListener {
            assembleIntent(EXTRA_SHOW_AS_SELECTOR to true).apply {
                setClass(this@ReportCreateActivity, DoctorInfoActivity::class.java)
                startActivityForResult(this, ACTION_SELECT_DOCTOR)
            }
        }

        findViewById<TextInputEditText>(R.id.etDoctorName).onTextChange { report?.doctorName = it }
        findViewById<TextInputEditText>(R.id.etDepartment).onTextChange { report?.department = it }
        findViewById<TextInputEditText>(R.id.etClinicalDiagnosis).onTextChange { report?.diagnosis = it }
        findViewById<TextInputEditText>(R.id.etBodyPart).onTextChange { report?.bodyPart = it }
        findViewById<TextInputEditText>(R.id.etData).onTextChange { report?.data = it }
        findViewById<TextInputEditText>(R.id.etSeen).onTextChange { report?.seen = it }
        findViewById<TextInputEditText>(R.id.etReportDescription).onTextChange { report?.description = it }
        findViewById<TextInputEditText>(R.id.etRecorder).onTextChange { report?.recorder = it }

        // The extra header values share one JSON object under the keys hospitalNumber, bedNumber
        // and ventilationState; each edit re-serializes the whole object into extraHeaderJson.
        findViewById<TextInputEditText>(R.id.etHospitalNumber).onTextChange { text ->
            reportExtraHeader.put("hospitalNumber", text)
            report?.run { extraHeaderJson = reportExtraHeader.toString() }
        }
        findViewById<TextInputEditText>(R.id.etPatientBedNumber).onTextChange { text ->
            reportExtraHeader.put("bedNumber", text)
            report?.run { extraHeaderJson = reportExtraHeader.toString() }
        }
        findViewById<TextInputEditText>(R.id.etPatientVentilationState).onTextChange { text ->
            reportExtraHeader.put("ventilationState", text)
            report?.run { extraHeaderJson = reportExtraHeader.toString() }
        }

        // Both template buttons open the same template screen; the request code decides whether
        // the chosen text goes into the seen field or the description field.
        findViewById<MaterialButton>(R.id.viewFillInSeenWithTemplate).setOnClickListener {
            assembleIntent(EXTRA_SHOW_AS_TEMPLATE_SELECTOR to true).apply {
                setClass(this@ReportCreateActivity, ReportTemplateActivity::class.java)
                startActivityForResult(this, ACTION_SELECT_SEEN_TEMPLATE)
            }
        }

        findViewById<MaterialButton>(R.id.viewFillInDescriptionWithTemplate).setOnClickListener {
            assembleIntent(EXTRA_SHOW_AS_TEMPLATE_SELECTOR to true).apply {
                setClass(this@ReportCreateActivity, ReportTemplateActivity::class.java)
                startActivityForResult(this, ACTION_SELECT_DESC_TEMPLATE)
            }
        }

        // Passes every image path, checked or not, to the photo editor; the edited text returns
        // through ACTION_FILL_DATA_WITH_EDITOR.
        findViewById<MaterialButton>(R.id.viewFillInDataEditor).setOnClickListener {
            val imagePaths = adapter.dataList.map { it.f }.toTypedArray()
            assembleIntent(
                    EXTRA_IMAGE_PATHS to imagePaths,
                    EXTRA_SHOW_AS_EDITOR to true
            ).apply {
                setClass(this@ReportCreateActivity, PhotoActivity::class.java)
                startActivityForResult(this, ACTION_FILL_DATA_WITH_EDITOR)
            }
        }

        // Each check toggle re-serializes the whole image list into imagesJson and refreshes the
        // checked-of-maximum counter, for example 4 of 6.
        adapter.onImageCheckedChange = {
            report?.run { imagesJson = gson.toJson(adapter.dataList) }
            findViewById<TextView>(R.id.tvSelectedImageCount).text = getString(R.string.fmt_selected_images, adapter.dataList.count { it.ck }, MAX_SELECTION_COUNT)
        }

        // The layout depends on the chosen template and is set up before any report data arrives.
        setupUiWithTemplateSelection()

        // DICOM data is read first, then a saved report with the given number may replace or merge
        // into it, and only then are the views filled.
        mainScope.launch {
            // handle from-dicom-report input
            if (dicomFile?.exists() == true) {
                // Resolves the file into a DICOM; setupReportWithDicom builds an empty report if
                // that result is null.
                val dicom = DICOMFileManager.getOrResolveDICOM(dicomFile!!)
                report = setupReportWithDicom(dicom)
            }

            // handle from-db-report input, may override the dicom-report
            if (!editingReportNum.isNullOrBlank()) {
                // When no saved report has this number, the DICOM report, or null, stays as it is.
                db.reportDao().get(editingReportNum!!)?.let {
                    // In the merge branch, copy keeps id, number, timestamps, images and signature
                    // path from the DICOM report, takes every other field from the saved report,
                    // and blanks doctor name and department; autoDeleteImages stays true there.
                    if (report == null) {
                        // only use the saved report
                        report = it
                        // The report number is the lookup key of the saved row, so editing it is
                        // disabled.
                        findViewById<TextInputEditText>(R.id.etReportNum).isEnabled = false
                        findViewById<TextInputLayout>(R.id.inputLayoutReportNum).helperText = null
                        autoDeleteImages = false
                    } else {
                        // update the current report's fields with those in the saved report, this help to keep those info in the current dicom report
                        report = it.copy(id = report!!.id, reportNum = report!!.reportNum, createAt = report!!.createAt, modifyAt = report!!.modifyAt, doctorName = "", department = "", imagesJson = report!!.imagesJson, signFilePath = report!!.signFilePath)
                    }
                }
            }

            // Runs even when no report was built; null values then leave the fields empty, edits
            // are not stored, and save returns early.
            setupUiWithReport()
        }
    }

    /**
     * Handles replies from the doctor and patient pickers, the template screen, the photo editor
     * and the PDF screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored, including a cancelled return from the PDF screen.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            ACTION_SELECT_DOCTOR -> {
                // Missing or non-JSON payloads are ignored; only the views are set here.
                data?.getStringExtra(EXTRA_SELECTED_DOCTOR_JSON)?.takeIf { it.isJSON() }?.let {
                    val doctor = gson.fromJson<Doctor>(it)
                    findViewById<TextInputEditText>(R.id.etDoctorName).setText(doctor.name)
                    findViewById<TextInputEditText>(R.id.etDepartment).setText(doctor.department)
                }
            }
            ACTION_SELECT_PATIENT -> {
                // Height and weight that are null, 0 or below become empty text; other values get
                // one decimal in Locale.US, so 172.46 shows as 172.5.
                data?.getStringExtra(EXTRA_SELECTED_PATIENT_JSON)?.takeIf { it.isJSON() }?.let {
                    val patient = gson.fromJson<LocalPatient>(it)
                    findViewById<TextInputEditText>(R.id.etPatientName).setText(patient.name)
                    findViewById<TextInputEditText>(R.id.etCardId).setText(patient.cardId)
                    findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex).setText(patient.sex.toSexString(this) ?: "")
                    findViewById<TextInputEditText>(R.id.etPatientAge).setText(patient.age.toString())
                    findViewById<TextInputEditText>(R.id.etPatientHeight).setText(patient.height?.takeIf { it > 0 }?.let { "%.1f".format(Locale.US, it) } ?: "")
                    findViewById<TextInputEditText>(R.id.etPatientWeight).setText(patient.weight?.takeIf { it > 0 }?.let { "%.1f".format(Locale.US, it) } ?: "")
                }
            }
            ACTION_SELECT_SEEN_TEMPLATE -> {
                // Inserts the template at the cursor position; a missing extra inserts an empty
                // string.
                val selectedSeen = data?.getStringExtra(EXTRA_SELECTED_TEMPLATE) ?: ""
                findViewById<TextInputEditText>(R.id.etSeen).text?.insert(findViewById<TextInputEditText>(R.id.etSeen).selectionStart, selectedSeen) ?: return
            }
            ACTION_SELECT_DESC_TEMPLATE -> {
                val selectedSeen = data?.getStringExtra(EXTRA_SELECTED_TEMPLATE) ?: ""
                findViewById<TextInputEditText>(R.id.etReportDescription).text?.insert(findViewById<TextInputEditText>(R.id.etReportDescription).selectionStart, selectedSeen) ?: return
            }
            ACTION_PRINT -> {
                finish()
            }
            ACTION_FILL_DATA_WITH_EDITOR -> {
                // Blank or missing edited data leaves the data field unchanged.
                val editedData = data?.getStringExtra(EXTRA_EDITED_DATA)?.takeIf { it.isNotBlank() } ?: return
                findViewById<TextInputEditText>(R.id.etData).setText(editedData)
            }
        }
    }

    /**
     * Equal JSON means nothing changed since load or the last save, so the screen closes without
     * asking.
     */
    override fun onBackPressed() {
        if (lastSavedJson == gson.toJson(report)) return super.onBackPressed() // no info changed, can leave now

        // Save runs save(), which finishes the screen once stored; no-save leaves without storing,
        // after which onDestroy may delete the images.
        AlertDialog.Builder(this, R.style.AppAlertDialog).setTitle(R.string.title_not_saved).setMessage(R.string.content_not_saved)
                .setPositiveButton(R.string.save) { _, _ -> save() }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .setNeutralButton(R.string.no_save) { _, _ -> super.onBackPressed() }
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Remove the images if the user decides not to save the report.
        if (autoDeleteImages) {
            // Deletes each listed file path; the Boolean result of delete is ignored, so a failed
            // delete goes unnoticed.
            adapter.dataList.forEach { File(it.f).delete() }
        }
    }

    /**
     * Template index 1 shows the hospital number, hospitalization and height/weight sections and
     * swaps three hints; any other index hides them. patientInfoInvalid uses the same index to
     * decide which fields it validates.
     */
    private fun setupUiWithTemplateSelection() {
        if (AppPref.reportTemplateIndex == 1) {
            findViewById<TextInputLayout>(R.id.inputLayoutHospitalNumber).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewHospitalize).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewHeightAndWeight).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.inputLayoutCardId).hint = resources.getString(R.string.hint_card_id_icu)
            findViewById<TextInputLayout>(R.id.inputLayoutClinicalDiagnosis).hint = resources.getString(R.string.hint_clinical_diagnosis_icu)
            findViewById<TextInputLayout>(R.id.inputLayoutSeen).hint = resources.getString(R.string.hint_seen_icu)
        } else {
            findViewById<TextInputLayout>(R.id.inputLayoutHospitalNumber).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewHospitalize).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewHeightAndWeight).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.inputLayoutCardId).hint = resources.getString(R.string.hint_card_id)
            findViewById<TextInputLayout>(R.id.inputLayoutClinicalDiagnosis).hint = resources.getString(R.string.hint_clinical_diagnosis)
            findViewById<TextInputLayout>(R.id.inputLayoutSeen).hint = resources.getString(R.string.hint_seen)
        }
    }

    /**
     * Copies report into the views; the snapshot is taken first, from the report as loaded.
     */
    private fun setupUiWithReport() {

        lastSavedJson = gson.toJson(report)

        findViewById<TextInputEditText>(R.id.etReportNum).setText(report?.reportNum)

        // The subtitle shows the later of creation and modification time, formatted with the
        // report_edit_subtitle pattern.
        if (inEditMode() && report != null) {
            (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).setTitleResource(R.string.report_edit)
            (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).subtitle = DateFormat.format(resources.getString(R.string.report_edit_subtitle), Math.max(report!!.createAt, report!!.modifyAt))
        }

        findViewById<TextInputEditText>(R.id.etPatientName).setText(report?.patientName)
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex).setText(report?.patientSex?.toSexString(this) ?: "")
        // -1 is the unknown-age value and shows as empty; a height or weight of 0f is likewise
        // shown as empty.
        findViewById<TextInputEditText>(R.id.etPatientAge).setText(if (report?.patientAge == -1) "" else report?.patientAge.toString())
        findViewById<TextInputEditText>(R.id.etCardId).setText(report?.patientCardId)
        findViewById<TextInputEditText>(R.id.etPatientHeight).setText(report?.patientHeight?.takeIf { it != 0f }?.let { "%.1f".format(Locale.US, it) } ?: "")
        findViewById<TextInputEditText>(R.id.etPatientWeight).setText(report?.patientWeight?.takeIf { it != 0f }?.let { "%.1f".format(Locale.US, it) } ?: "")
        // Each header key is read only if present; a missing key or a JSONException gives an empty
        // field.
        run {
            val json = reportExtraHeader
            json.run { findViewById<TextInputEditText>(R.id.etHospitalNumber).setText((if (has("hospitalNumber")) try { getString("hospitalNumber") } catch (ex: JSONException) { ex.printStackTrace(); null } else null) ?: "") }
            json.run { findViewById<TextInputEditText>(R.id.etPatientBedNumber).setText((if (has("bedNumber")) try { getString("bedNumber") } catch (ex: JSONException) { ex.printStackTrace(); null } else null) ?: "") }
            json.run { findViewById<TextInputEditText>(R.id.etPatientVentilationState).setText((if (has("ventilationState")) try { getString("ventilationState") } catch (ex: JSONException) { ex.printStackTrace(); null } else null) ?: "") }
        }

        findViewById<TextInputEditText>(R.id.etDoctorName).setText(report?.doctorName)
        findViewById<TextInputEditText>(R.id.etDepartment).setText(report?.department)

        // Rebuilds the image list from imagesJson, using an empty array when it is not JSON.
        adapter.dataList.clear()
        val images = (if (report?.imagesJson.isJSON()) report?.imagesJson else null)?: "[]"
        adapter.dataList.addAll(gson.fromJson<List<ReportImage>>(images))
        // An empty list shows the no-image text; otherwise the counter shows checked over
        // MAX_SELECTION_COUNT, e.g. 3 of 6.
        if (adapter.dataList.isEmpty()) {
            findViewById<TextView>(R.id.tvSelectedImageCount).setText(R.string.no_image2)
        } else {
            findViewById<TextView>(R.id.tvSelectedImageCount).text = getString(R.string.fmt_selected_images, adapter.dataList.count { it.ck }, MAX_SELECTION_COUNT)
            adapter.notifyDataSetChanged()
        }

        findViewById<TextInputEditText>(R.id.etClinicalDiagnosis).setText(report?.diagnosis)
        findViewById<TextInputEditText>(R.id.etBodyPart).setText(report?.bodyPart)
        findViewById<TextInputEditText>(R.id.etData).setText(report?.data)
        findViewById<TextInputEditText>(R.id.etSeen).setText(report?.seen)
        findViewById<TextInputEditText>(R.id.etReportDescription).setText(report?.description)
        findViewById<TextInputEditText>(R.id.etRecorder).setText(report?.recorder)
    }

    /**
     * Returns an empty Report when dicom is null. Otherwise the card ID comes from the DICOM, and
     * a stored patient with that card ID takes priority for name, sex and age.
     */
    private suspend fun setupReportWithDicom(dicom: DICOM?): Report {
        return Report().also { report ->
            if (dicom == null) return@also // new an empty report
            report.patientCardId = dicom.cardId ?: ""
            val dbPatient = db.localPatientDao().get(dicom.cardId ?: "")
            report.patientName = dbPatient?.name ?: dicom.patientName ?: ""
            report.patientSex = dbPatient?.sex ?: dicom.sex ?: -1
            // Age falls back to the DICOM age, or to -1 when the birth date is 0; the Long result
            // is narrowed to Int.
            report.patientAge = (dbPatient?.age ?: if (dicom.birthAt == 0L) -1L else dicom.age).toInt()
            report.doctorName = dicom.doctorName ?: ""
            // The department is set only when findDoctor returns a doctor that has a department.
            dicom.findDoctor()?.department?.let { report.department = it }
            report.imagesJson = importImagesAsJson(dicom)
            report.modelName = dicom.modelName ?: ""
            report.studyUID = dicom.studyUID ?: ""
        }
    }

    /**
     * Takes the first frame of every single-frame DICOM in the same study, saves the frames as
     * JPEG files and returns their ReportImage list as JSON.
     */
    private suspend fun importImagesAsJson(dicom: DICOM): String {
        val dicoms = DICOMFileManager.getDicomList().filter { it.studyUID == dicom.studyUID }

        // Starts at the study's DICOM count and drops one for each multi-frame entry, so 5 entries
        // with 2 multi-frame report 3; an entry whose frame fails to decode is still counted.
        var originalFrameCount = dicoms.size
        val frames = mutableListOf<Bitmap>()
        dicoms.forEach {
            if (it.numberOfFrames != 1) {
                --originalFrameCount // skip every image that is not single-frame
            } else {
                val frame = it.imageFrames().firstOrNull()
                if (frame != null) frames.add(frame)
            }
        }

        // No usable frame gives an empty JSON array, and so does a missing content view, in which
        // case the Snackbar is not shown and nothing is imported.
        if (frames.isEmpty()) return "[]"

        (getContentView(this) ?: return "[]").let {
            val text = resources.getString(R.string.fmt_same_diagnosis_count, originalFrameCount)
            Snackbar.make(it, text, Snackbar.LENGTH_LONG).setAction(R.string.ignore) {}.show()
        }

        // only the first frames up to the limit are chosen
        val reportImages = withContext(Dispatchers.IO) {
            // A fresh counter starting at 0 marks the first MAX_SELECTION_COUNT frames as checked:
            // with 8 frames, frames 1 to 6 are checked and 7 and 8 are not. Compression runs on
            // the IO dispatcher.
            reportImagesFrom(ArrayList(frames), Ref.IntRef())
        }
        return gson.toJson(reportImages)
    }

    /**
     * Stamps the time and template index, inserts or updates, takes a new snapshot, keeps the
     * images, locks the report number and reloads the stored id before finishing or printing.
     */
    private fun save(andPrint: Boolean = false) {
        mainScope.launch {
            // Plain saves skip validation; a failed check when printing leaves the screen as it
            // is, with a Snackbar listing the errors.
            if (andPrint && checkAnyInputHasInvalid()) return@launch

            report?.modifyAt = System.currentTimeMillis()
            // Records which template layout the report was written with.
            report?.committedTemplateIndex = AppPref.reportTemplateIndex

            if (inEditMode()) {
                // A null report ends the coroutine without saving or finishing.
                db.reportDao().update(report ?: return@launch)
            } else {
                db.reportDao().insert(report ?: return@launch)
            }
            lastSavedJson = gson.toJson(report)
            autoDeleteImages = false // no more deleting on exit current activity (i.e. user has saved current report)
            findViewById<TextInputEditText>(R.id.etReportNum).isEnabled = false
            findViewById<TextInputLayout>(R.id.inputLayoutReportNum).helperText = null
            // take the primary key of the stored report so later saves update the same row
            report?.let { it.id = db.reportDao().get(it.reportNum)?.id ?: 0L }

            // Stores the doctor and the patient as new directory entries only when their fields
            // are valid and they are not already stored.
            quickSaveDoctorAndPatient()

            if (andPrint) {
                // ACTION_PRINT makes a successful return from the PDF screen close this one as well.
                assembleIntent(EXTRA_REPORT_NUM to report?.reportNum).apply {
                    setClass(this@ReportCreateActivity, ReportPdfActivity::class.java)
                    startActivityForResult(this, ACTION_PRINT)
                }
            } else {
                finish()
            }
        }
    }

    /**
     * Called from DeleteConfirmListener; runs deleteReportAndFinish on mainScope.
     */
    fun deleteReport() {
        mainScope.launch { deleteReportAndFinish() }
    }

    /**
     * Collects InputLayoutChecker.check results, where any non-null result means that field
     * failed; showError is passed to every check. Template index 1 adds hospital number, bed
     * number and ventilation state, and the null placeholders used for other templates never count
     * as errors.
     */
    private fun patientInfoInvalid(showError: Boolean = true): Boolean {
        return listOf(
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientName), showError),
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutCardId), showError),
                if (AppPref.reportTemplateIndex == 1) InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutHospitalNumber), showError) else null,
                if (AppPref.reportTemplateIndex == 1) InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientBedNumber), showError) else null,
                if (AppPref.reportTemplateIndex == 1) InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientVentilationState), showError) else null,
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientSex), showError),
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientAge), showError)
        ).any { it != null }
    }

    /**
     * Returns a new patient built from report, or null when a patient field is invalid, sex is
     * unknown (-1), or a patient with this card ID is already stored.
     */
    private suspend fun getSavableLocalPatient(): LocalPatient? {
        if (patientInfoInvalid(showError = false)) return null
        val report = report ?: return null
        val cardId = report.patientCardId ?: return null
        val name = report.patientName ?: return null
        val sex = report.patientSex.takeIf { it != -1 } ?: return null
        // The birth date is approximated from age: today minus that many years, with the clock set
        // to 00:00:00. Example: age 40 gives today's day and month, 40 years back.
        val birthAt = Calendar.getInstance().apply {
            add(Calendar.YEAR, -report.patientAge)
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        }.timeInMillis
        val height = report.patientHeight
        val weight = report.patientWeight
        return if (db.localPatientDao().get(cardId) == null) LocalPatient(0L, name, sex, birthAt, cardId, height, weight) else null
    }

    /**
     * Only doctor name and department are checked.
     */
    private fun doctorInfoInvalid(showError: Boolean = true): Boolean {
        return listOf(
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutDoctorName), showError),
                InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutDepartment), showError))
                .any { it != null }
    }

    /**
     * Reads the doctor from the views, not from report; returns null when invalid or when a doctor
     * with this name is already stored.
     */
    private suspend fun getSavableDoctor(): Doctor? {
        if (doctorInfoInvalid(showError = false)) return null
        val name = findViewById<TextInputEditText>(R.id.etDoctorName).text.toString()
        val department = findViewById<TextInputEditText>(R.id.etDepartment).text.toString()
        return if (db.doctorDao().get(name) == null) Doctor(0L, name, department) else null
    }

    /**
     * Inserts whichever of patient and doctor is new and shows one toast naming both, separated by
     * a newline.
     */
    private suspend fun quickSaveDoctorAndPatient() {
        var message = ""
        getSavableLocalPatient()?.let { db.localPatientDao().insert(it); message += resources.getString(R.string.quick_saved_patient) }
        getSavableDoctor()?.let { db.doctorDao().insert(it); message += if (message.isNotBlank()) "\n" else ""; message += resources.getString(R.string.quick_saved_doctor) }
        if (message.isNotBlank()) createToast(message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds one error line per failing group, with newlines between groups, shows them in a
     * Snackbar, and returns true when any line was built. Every check here shows its error.
     */
    private fun checkAnyInputHasInvalid(): Boolean {
        // check basic info
        var basicInfoError = ""
        basicInfoError += if (InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutReportNum)) != null) resources.getString(R.string.report_num) + resources.getString(R.string.input_error) else ""
        basicInfoError += if (patientInfoInvalid()) (if (basicInfoError.isNotBlank()) "\n" else "") + resources.getString(R.string.patient_basic_info) + resources.getString(R.string.input_error) else ""
        basicInfoError += if (doctorInfoInvalid()) (if (basicInfoError.isNotBlank()) "\n" else "") + resources.getString(R.string.doctor_basic_info) + resources.getString(R.string.input_error) else ""

        // check report content info
        var contentError = ""
        // Overflow means more than MAX_SELECTION_COUNT images are checked, e.g. 7 checked with 6
        // allowed.
        fun hasImageNumberOverflow() = adapter.dataList.count { it.ck } > MAX_SELECTION_COUNT
        // or does not short-circuit and the list evaluates every check, so all content fields show
        // their errors at once.
        if (hasImageNumberOverflow() or listOf(
                        InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutData)),
                        InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutClinicalDiagnosis)),
                        InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutBodyPart)),
                        InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutSeen)),
                        InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutReportDescription)),
                ).any { it != null }
        ) {
            contentError += if (basicInfoError.isNotBlank()) "\n" else ""
            contentError += resources.getString(R.string.report_content) + resources.getString(R.string.input_error)
        }

        // The result is true whenever the combined message is non-blank, whether or not a content
        // view was there for the Snackbar; a blank message gives false.
        return (basicInfoError + contentError).takeIf { it.isNotBlank() }?.also { message ->
            getContentView(this)?.let {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
            } ?: return true
        }?.isNotBlank() ?: false
    }
}
