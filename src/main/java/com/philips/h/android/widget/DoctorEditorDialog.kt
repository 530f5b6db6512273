/*
 * A bottom sheet for adding or editing a Doctor. showDoctor opens it, fills the name and
 * department fields and keeps the doctor being edited, or null for a new one. Tapping the add
 * button validates both input layouts, writes the doctor through the DAO on the main scope, passes
 * it to onSave and closes the sheet. A long press on a new entry saves but keeps the sheet open
 * for the next doctor. The department button offers departments already stored in the database.
 */
package com.philips.h.android.widget

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.R
import com.philips.h.android.entity.Doctor
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.db
import com.philips.kutil.showKeyboard
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import splitties.toast.longToast

class DoctorEditorDialog(
    private val activity: Activity,
    private val onSave: (Doctor) -> Unit
) :
    BottomSheetDialog(activity) {

    /**
     * Null means a new doctor is being added. showDoctor sets it, and save and the long-press
     * check read it.
     */
    private var doctor: Doctor? = null

    init {
        setContentView(R.layout.dialog_doctor_editor)

        setOnShowListener {
            // Opening fully expanded shows the whole form instead of stopping at the peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Clearing focus and field errors on dismiss means the next showDoctor starts without
        // stale validation marks.
        setOnDismissListener {
            findViewById<TextInputEditText>(R.id.etDoctorName)
                .clearFocus()
            findViewById<TextInputEditText>(R.id.etDepartment)
                .clearFocus()

            findViewById<TextInputLayout>(R.id.inputLayoutDoctorName).error = null
            findViewById<TextInputLayout>(R.id.inputLayoutDepartment).error = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<MaterialButton>(R.id.viewSelectDepartment).setOnClickListener {
            selectDepartment()
        }

        findViewById<MaterialButton>(R.id.viewAdd).setOnClickListener {
            save(true)
        }

        // The long press acts only for a new doctor. Returning true consumes the event, so the
        // plain click handler does not also fire.
        findViewById<MaterialButton>(R.id.viewAdd).setOnLongClickListener {
            if (doctor == null) {
                save(false)
            }

            true
        }
    }

    fun showDoctor(doctor: Doctor?) {
        // show() runs before the fields are filled, so on the first call onCreate has already
        // attached the button listeners.
        show()

        findViewById<TextInputEditText>(R.id.etDoctorName)
            .requestFocus()
        findViewById<TextInputEditText>(R.id.etDoctorName)
            .setText(doctor?.name ?: "")
        findViewById<TextInputEditText>(R.id.etDepartment)
            .setText(doctor?.department ?: "")
        this.doctor = doctor
    }

    private fun save(dismiss: Boolean) {
        // check gives null for a valid layout, as the test below relies on. verboseCheck gives a
        // message that is blank when the input is fine.
        val nameError = InputLayoutChecker.check(findViewById(R.id.inputLayoutDoctorName))
        val departmentError = InputLayoutChecker.check(findViewById(R.id.inputLayoutDepartment))
        val verboseNameError = InputLayoutChecker.verboseCheck(findViewById(R.id.inputLayoutDoctorName))
        val verboseDepartmentError = InputLayoutChecker.verboseCheck(findViewById(R.id.inputLayoutDepartment))

        // If both messages are non-blank, a shared message replaces them. If only one is
        // non-blank, that text is shown. Otherwise the error line is cleared.
        if (verboseNameError.isNotBlank() && verboseDepartmentError.isNotBlank()) {
            findViewById<TextView>(R.id.tvError).setText(R.string.multi_input_error_verbose)
        } else if (verboseNameError.isNotBlank()) {
            findViewById<TextView>(R.id.tvError).text = verboseNameError
        } else if (verboseDepartmentError.isNotBlank()) {
            findViewById<TextView>(R.id.tvError).text = verboseDepartmentError
        } else {
            findViewById<TextView>(R.id.tvError).text = ""
        }

        if (nameError == null && departmentError == null) {
            val doctorName = findViewById<TextInputEditText>(R.id.etDoctorName).text.toString()
            val doctorDepartment = findViewById<TextInputEditText>(R.id.etDepartment).text.toString()
            MainScope().launch {
                val doctorAdded =
                    Doctor(doctor?.id ?: 0, doctorName, doctorDepartment)
                if (doctor != null) {
                    db.doctorDao().update(doctorAdded)
                } else {
                    doctorAdded.id = db.doctorDao().insert(doctorAdded)
                }

                onSave(doctorAdded)
                if (dismiss) {
                    this@DoctorEditorDialog.dismiss()
                } else {
                    activity.longToast(R.string.added_1_doctor)
                    findViewById<TextInputEditText>(R.id.etDoctorName)
                        .requestFocus()
                    findViewById<TextInputEditText>(R.id.etDoctorName)
                        .selectAll()
                    activity.showKeyboard(findViewById<TextInputEditText>(R.id.etDoctorName))
                }
            }
        }
    }

    private fun selectDepartment() {
        MainScope().launch {
            // Departments come from all stored doctors with duplicates removed. For example,
            // doctors in A, A and B give [A, B]. indexOf yields -1 when the current text is not in
            // the list, so no item is preselected.
            val departments = db.doctorDao().getAll().map { it.department }.distinct().toTypedArray()
            val checkedItem = departments.indexOf(findViewById<TextInputEditText>(R.id.etDepartment).text?.toString())
            var selection: String? = null
            AlertDialog
                .Builder(activity, R.style.AlertDialogOverlay)
                .setTitle(R.string.select_department)
                .let {
                    // With no stored departments, the dialog shows a message instead of choices.
                    if (departments.isEmpty()) {
                        it.setMessage(R.string.select_department_content)
                    } else {
                        it.setSingleChoiceItems(departments, checkedItem) { _, index ->
                            selection = departments[index]
                        }
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    // do nothing
                }
                .setPositiveButton(R.string.confirm) { _, _ ->
                    if (selection.isNullOrBlank()) {
                        return@setPositiveButton
                    }
                    findViewById<TextInputEditText>(R.id.etDepartment).setText(selection)
                }
                .show()
        }
    }
}
