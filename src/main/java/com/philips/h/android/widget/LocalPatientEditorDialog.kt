/*
 * Bottom-sheet dialog for creating or editing a LocalPatient record. showLocalPatient opens the
 * sheet, fills every field from the given patient (or blanks them for null) and remembers that
 * patient. save then reads the fields back, validates them and writes through the database DAO
 * inside a main-scope coroutine before calling onSave. Whether save updates or inserts depends on
 * the localPatient field set by the last showLocalPatient call, so that call must come first. The
 * lazy date picker writes the chosen date in the same fmt_date pattern that save parses.
 */
package com.philips.h.android.widget

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.R
import com.philips.h.android.adapter.SexAdapter
import com.philips.h.android.entity.LocalPatient
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.db
import com.philips.h.android.util.inputDecimalLimit
import com.philips.h.android.util.toSexString
import com.philips.kutil.hideKeyboard
import com.philips.kutil.onEditableChange
import com.philips.kutil.showKeyboard
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import splitties.toast.longToast

/**
 * onSave receives the patient after the database write, so a newly inserted patient already
 * carries its generated id.
 */
class LocalPatientEditorDialog(private val activity: Activity, private val onSave: (LocalPatient) -> Unit) : BottomSheetDialog(activity) {

    /**
     * Patient currently being edited; null means new-patient mode, which makes save insert instead
     * of update and enables the long-press add.
     */
    private var localPatient: LocalPatient? = null
    /**
     * Built once on first use, so its starting date comes from whatever localPatient held at that
     * moment; later showLocalPatient calls do not move it.
     */
    private val datePicker by lazy {
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // A birthAt of 0 counts as unset, so the picker then opens on today's date.
        val ts = localPatient?.birthAt ?: 0L
        if (ts != 0L) {
            calendar.timeInMillis = ts
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }

        DatePickerDialog(activity, { _, yyyy, mmmm, dddd ->
            calendar.set(yyyy, mmmm, dddd, 0, 0 , 0)
            findViewById<AppCompatAutoCompleteTextView>(R.id.etBirthDate)?.setText(DateFormat.format(activity.resources.getString(R.string.fmt_date), calendar))
        }, year, month, day)
    }

    init {
        setContentView(R.layout.dialog_local_patient_editor)
        // Opens fully expanded so all fields are visible rather than only the peek height.
        setOnShowListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }
        // Clears name focus and its error so a reopened sheet does not show a stale message; other
        // fields' errors are left as they are.
        setOnDismissListener {
            findViewById<TextInputEditText>(R.id.etLocalPatientName)?.clearFocus()
            findViewById<TextInputLayout>(R.id.inputLayoutLocalPatientName)?.error = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Normal tap saves and closes the sheet.
        findViewById<MaterialButton>(R.id.viewAdd)?.setOnClickListener {
            save(true)
        }
        // Long press adds a new patient and keeps the dialog open for the next one
        findViewById<MaterialButton>(R.id.viewAdd)?.setOnLongClickListener {
            // Works only in new-patient mode; in edit mode the long press is consumed with no
            // effect, and returning true keeps the click listener from also firing.
            if (localPatient == null) {
                save(false)
            }
            true
        }
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex)?.setAdapter(SexAdapter(activity))
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Sex is picked from the SexAdapter dropdown, so the soft keyboard is hidden when
                // this field gains focus.
                activity.hideKeyboard(findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex)!!)
            }
        }

        findViewById<AppCompatAutoCompleteTextView>(R.id.etBirthDate)?.setOnClickListener {
            datePicker.show()
        }
        findViewById<TextInputLayout>(R.id.inputLayoutBirthDate)?.setEndIconOnClickListener {
            datePicker.show()
        }

        findViewById<TextInputEditText>(R.id.etPatientHeight)?.onEditableChange { it.inputDecimalLimit(1) }
        findViewById<TextInputEditText>(R.id.etPatientWeight)?.onEditableChange { it.inputDecimalLimit(1) }
    }

    fun showLocalPatient(localPatient: LocalPatient?) {
        // show() runs first so onCreate has attached its listeners before the fields are filled.
        show()
        findViewById<TextInputEditText>(R.id.etLocalPatientName)?.requestFocus()
        
        findViewById<TextInputEditText>(R.id.etLocalPatientName)?.setText(localPatient?.name ?: "")
        findViewById<TextInputEditText>(R.id.etCardId)?.setText(localPatient?.cardId ?: "")
        findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex)?.setText((localPatient?.sex).toSexString(activity) ?: "")
        // A null or 0 birthAt means no date, so the field is blanked.
        if ((localPatient?.birthAt ?: 0L) != 0L) {
            findViewById<AppCompatAutoCompleteTextView>(R.id.etBirthDate)?.setText(DateFormat.format(activity.resources.getString(R.string.fmt_date), (localPatient?.birthAt)!!))
        } else {
            findViewById<AppCompatAutoCompleteTextView>(R.id.etBirthDate)?.setText("")
        }
        // Zero means unset and shows blank; Locale.US forces a dot separator so save's
        // toFloatOrNull can read it back, e.g. 172.5 becomes "172.5", not "172,5".
        findViewById<TextInputEditText>(R.id.etPatientHeight)?.setText(if ((localPatient?.height ?: 0f) == 0f) "" else "%.1f".format(Locale.US, localPatient?.height))
        findViewById<TextInputEditText>(R.id.etPatientWeight)?.setText(if ((localPatient?.weight ?: 0f) == 0f) "" else "%.1f".format(Locale.US, localPatient?.weight))
        // Stored last so save and the long-press check see the patient now on screen.
        this.localPatient = localPatient
    }

    fun save(autoDismiss: Boolean) {
        val name = findViewById<TextInputEditText>(R.id.etLocalPatientName)?.text.toString()
        val cardId = findViewById<TextInputEditText>(R.id.etCardId)?.text.toString()

        val sexText = findViewById<AppCompatAutoCompleteTextView>(R.id.etPatientSex)?.text?.toString()
        // Matched against the localized display strings: female gives 0, male gives 1, anything
        // else gives -1, which blocks saving below.
        val sex = when (sexText) {
            activity.resources.getString(R.string.sex_female) -> 0
            activity.resources.getString(R.string.sex_male) -> 1
            else -> -1
        }

        val ds = findViewById<AppCompatAutoCompleteTextView>(R.id.etBirthDate)?.text?.toString()
        // Parsed with the same fmt_date pattern used for display; blank or unparseable text
        // becomes 0, treated as missing later.
        val birthAt = if (!ds.isNullOrBlank()) {
            val df = SimpleDateFormat(activity.getString(R.string.fmt_date), Locale.US)
            try {
                df.parse(ds)?.time ?: 0L
            } catch (e: ParseException) {
                0L
            }
        } else 0L
        // Empty or non-numeric input becomes 0f, which showLocalPatient treats as unset.
        val height = findViewById<TextInputEditText>(R.id.etPatientHeight)?.text?.toString()?.toFloatOrNull() ?: 0f
        val weight = findViewById<TextInputEditText>(R.id.etPatientWeight)?.text?.toString()?.toFloatOrNull() ?: 0f

        val nameEmpty = InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutLocalPatientName)!!)
        val cardIdEmpty = InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutCardId)!!)
        val sexEmpty = InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutPatientSex)!!)
        val birthAtEmpty = InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutBirthDate)!!)

        val nameEmptyVerbose = InputLayoutChecker.verboseCheck(findViewById<TextInputLayout>(R.id.inputLayoutLocalPatientName)!!)
        val cardIdEmptyVerbose = InputLayoutChecker.verboseCheck(findViewById<TextInputLayout>(R.id.inputLayoutCardId)!!)
        val sexEmptyVerbose = InputLayoutChecker.verboseCheck(findViewById<TextInputLayout>(R.id.inputLayoutPatientSex)!!)
        val birthAtEmptyVerbose = InputLayoutChecker.verboseCheck(findViewById<TextInputLayout>(R.id.inputLayoutBirthDate)!!)

        // Banner text: two or more verbose messages show one combined message, exactly one shows
        // that message (checked in order name, card, sex, birth date), none clears it.
        listOf(nameEmptyVerbose, cardIdEmptyVerbose, sexEmptyVerbose, birthAtEmptyVerbose).count { !it.isNullOrBlank() }.let { count ->
            if (count > 1) {
                findViewById<TextView>(R.id.tvError)?.setText(R.string.multi_input_error_verbose)
            } else if (!nameEmptyVerbose.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvError)?.text = nameEmptyVerbose
            } else if (!cardIdEmptyVerbose.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvError)?.text = cardIdEmptyVerbose
            } else if (!sexEmptyVerbose.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvError)?.text = sexEmptyVerbose
            } else if (!birthAtEmptyVerbose.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvError)?.text = birthAtEmptyVerbose
            } else {
                findViewById<TextView>(R.id.tvError)?.setText("")
            }
        }

        // Any non-null check result stops the save before the sex and date checks run.
        if (nameEmpty != null || cardIdEmpty != null || sexEmpty != null || birthAtEmpty != null) {
            return
        }

        // Reached when text is present but matches neither sex string.
        if (sex == -1) {
            findViewById<TextInputLayout>(R.id.inputLayoutPatientSex)?.error = context.resources.getString(R.string.cannot_be_empty)
            return
        }

        // Reached when date text is present but failed to parse, or parsed to exactly the epoch.
        if (birthAt == 0L) {
            findViewById<TextInputLayout>(R.id.inputLayoutBirthDate)?.error = context.resources.getString(R.string.cannot_be_empty)
            return
        }

        // The DAO write finishes before onSave and the dismiss or reset steps run.
        MainScope().launch {
            // Id 0 for a new patient; insert returns the row id, which is assigned back so onSave
            // gets the stored id.
            val patient = LocalPatient(
                localPatient?.id ?: 0L,
                name,
                sex,
                birthAt,
                cardId,
                height,
                weight
            )
            if (localPatient != null) {
                db.localPatientDao().update(patient)
            } else {
                patient.id = db.localPatientDao().insert(patient)
            }
            onSave(patient)
            if (autoDismiss) {
                dismiss()
            } else {
                // Long-press path: the sheet stays open with the previous values, and the name is
                // selected so typing replaces it; localPatient stays null, so the next save
                // inserts again.
                activity.longToast(R.string.added_1_local_patient)
                findViewById<TextInputEditText>(R.id.etLocalPatientName)?.requestFocus()
                findViewById<TextInputEditText>(R.id.etLocalPatientName)?.selectAll()
                activity.showKeyboard(findViewById<TextInputEditText>(R.id.etLocalPatientName)!!)
            }
        }
    }
}
