/*
 * A bottom sheet for editing one text template of a body part's part template. show fills the
 * title and field and wires delete, save and long-press add actions to a copy of the template
 * list, and each of these ends in save. save puts the list into the matching PartTemplate inside
 * the body part's nested JSON, then runs the suspend onSave on the main scope and then a
 * completion action, which dismisses by default. A blank or missing template at the given index
 * means a new entry is being added.
 */
package com.philips.h.android.widget

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.philips.h.android.R
import com.philips.h.android.adapter.PartTemplate
import com.philips.h.android.entity.BodyPart
import com.philips.h.android.util.InputLayoutChecker
import com.philips.kutil.gson
import com.philips.kutil.showKeyboard
import kotlinx.android.synthetic.main.dialog_report_template_editor.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import splitties.toast.createToast

class ReportTemplateEditorDialog(val activity: Activity,
                                 private val onSave: suspend (bodyPart: BodyPart) -> Unit) : BottomSheetDialog(activity, R.style.InputBottomSheet) {
  private val mainScope by lazy { MainScope() }

  init {
    setContentView(R.layout.dialog_report_template_editor)

    // Opens the sheet fully expanded every time it is shown.
    setOnShowListener {
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // Clearing focus and the error means the next show starts without a stale validation message.
    setOnDismissListener {
      etTemplate.clearFocus()
      inputLayoutTemplate.let { it.error = null }
    }
  }

  fun show(bodyPart: BodyPart, partTemplate: PartTemplate, templateIndex: Int) {
    tvTitle.text = activity.resources.getString(R.string.fmt_report_template, bodyPart.name, partTemplate.part)

    // Edits go to this copy; partTemplate is only replaced by a new PartTemplate in save. An
    // out-of-range index yields "", which selects add mode.
    val templates = ArrayList(partTemplate.templates)
    val oldTemplate = templates.getOrNull(templateIndex) ?: ""

    etTemplate.setText(oldTemplate)
    viewDeleteTemplate.visibility =
      if (oldTemplate.isBlank()) View.INVISIBLE
      else View.VISIBLE

    viewDeleteTemplate.setOnClickListener {
      AlertDialog.Builder(activity, R.style.AlertDialogOverlay)
        .setTitle(R.string.delete_template)
        .setMessage(R.string.delete_template_content)
        .setNegativeButton(R.string.cancel) { _, _ -> }
        .setPositiveButton(R.string.confirm) { _, _ ->
          templates.removeAt(templateIndex)
          save(templates, bodyPart, partTemplate)
        }
        .show()
    }

    viewSave.setOnClickListener {
      getAvailableInput()?.let { template ->
        if (!template.isBlank()) {
          // New templates go first, so [a, b] plus c becomes [c, a, b].
          if (oldTemplate.isBlank()) templates.add(0, template)
          else templates[templateIndex] = template

          save(templates, bodyPart, partTemplate)
        }
      }
    }

    // Long press on save appends a new template and keeps the dialog open for further input
    viewSave.setOnLongClickListener {
      // Only in add mode. The template is appended at the end, and done keeps the sheet open, so
      // repeated long presses keep growing the same list.
      if (oldTemplate.isBlank()) {
        getAvailableInput()?.let { template ->
          if (!template.isBlank()) {
            templates.add(template)
            save(templates, bodyPart, partTemplate) {
              createToast(activity, R.string.added_1_template, Toast.LENGTH_LONG).show()

              etTemplate.requestFocus()
              etTemplate.selectAll()
              showKeyboard(activity, etTemplate)
            }
          }
        }
      }
      // Consumes the long press so the plain click handler does not also run.
      true
    }

    show()
  }

  private fun save(templates: List<String>, bodyPart: BodyPart, partTemplate: PartTemplate, done: () -> Unit = { dismiss() }) {
    // templatesJson holds a JSON array whose items are JSON-encoded PartTemplate objects
    val partTemplates = gson.fromJson<List<String>>(bodyPart.templatesJson).map { gson.fromJson<PartTemplate>(it) }.toMutableList()
    val index = partTemplates.indexOfFirst { it.part == partTemplate.part }
    // With no part of the same name, nothing is stored, onSave is skipped and the sheet stays
    // open.
    if (index == -1) return

    partTemplates.removeAt(index)
    partTemplates.add(index, PartTemplate(partTemplate.part, templates))
    // Each PartTemplate is encoded to a string before the list is encoded, which matches the
    // nested format read above.
    val json = gson.toJson(partTemplates.map { gson.toJson(it) })
    bodyPart.templatesJson = json

    // bodyPart is already changed at this point; done runs only after onSave returns.
    mainScope.launch {
      onSave(bodyPart)
      done()
    }
  }

  /**
   * A non-null result from the checker means the input is rejected.
   */
  private fun getAvailableInput(): String? = if (InputLayoutChecker.check(inputLayoutTemplate) != null) null else etTemplate.text.toString()
}
