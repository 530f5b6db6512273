/*
 * Shows the locally stored patients in a list that the user can search by name, add to or edit
 * through a dialog, and multi-select for deletion. When started as a selector, tapping a patient
 * instead returns it as JSON and closes the screen. allPatients holds every patient loaded from
 * the database, and adapter.dataList holds only the ones whose name contains the current keyword.
 * Saves from the editor go through notifyLocalPatientInsertOrUpdate, which patches both lists.
 * After changes, notifyLocalPatientCountChange recomputes the toolbar subtitle and the empty hint.
 */
package com.philips.h.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.philips.h.android.adapter.LocalPatientAdapter
import com.philips.h.android.entity.LocalPatient
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.EXTRA_SHOW_AS_SELECTOR
import com.philips.h.android.util.db
import com.philips.h.android.widget.LocalPatientEditorDialog
import com.philips.kutil.gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import splitties.resources.styledColor

/**
 * Result extra key whose value is the tapped patient serialized with gson.
 */
const val EXTRA_SELECTED_PATIENT_JSON = "com.philips.h.android.EXTRA_SELECTED_PATIENT_JSON"

class LocalPatientInfoActivity : AppCompatActivity() {

    /**
     * The first callback handles a tapped patient, returning it or opening the editor. The second
     * swaps the floating buttons and refreshes the subtitle, and the third only refreshes the
     * subtitle.
     */
    internal val adapter = LocalPatientAdapter({ patient ->
        if (asSelector) {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SELECTED_PATIENT_JSON, gson.toJson(patient)))
            finish()
        } else {
            editorDialog.showLocalPatient(patient)
        }
    }, { showFabWithEditMode(); notifyLocalPatientCountChange() }, { notifyLocalPatientCountChange() })
    /**
     * Built lazily so it is created with a live activity; its callback merges the saved patient
     * into the lists.
     */
    private val editorDialog by lazy {
        LocalPatientEditorDialog(this) { patient ->
            notifyLocalPatientInsertOrUpdate(patient)
        }
    }
    /**
     * Unfiltered source list; adapter.dataList is always rebuilt or patched from it.
     */
    internal val allPatients = arrayListOf<LocalPatient>()
    /**
     * Read lazily so the launching intent is available when first used.
     */
    private val asSelector by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_AS_SELECTOR, false)
    }
    /**
     * An empty keyword matches every name, because contains("") is true.
     */
    private var keyword: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_info)

        if (asSelector) {
            (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).setTitleResource(R.string.select_patient)
        }

        findViewById<TextView>(R.id.tvEmpty).setText(R.string.add_local_patient_hint)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<FloatingActionButton>(R.id.viewAdd).setOnClickListener { editorDialog.showLocalPatient(null) }
        findViewById<FloatingActionButton>(R.id.viewDelete).setOnClickListener {
            if (adapter.selections.isNotEmpty()) {
                AlertDialog.Builder(this, R.style.AppAlertDialog)
                        .setTitle(R.string.title_confirm_delete)
                        .setMessage(getString(R.string.fmt_confirm_delete_patient, adapter.selections.size))
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .setPositiveButton(R.string.confirm) { _, _ ->
                            MainScope().launch {
                                // Selections are positions in the shown list; resolve them to the stored patients
                                val selectedPatients = adapter.selections.mapNotNull { i -> allPatients.find { p -> p.id == adapter.dataList[i].id } }
                                // Removes the patients from the full list and the database first;
                                // the shown list is handled below.
                                allPatients.removeAll(selectedPatients)
                                db.localPatientDao().delete(*(selectedPatients.toTypedArray()))
                                // Selected positions are turned into patients before any removal,
                                // because each removal shifts later positions; indexOf then gives
                                // each patient's current row for notifyItemRemoved.
                                adapter.selections.map { i -> adapter.dataList[i] }.forEach { patient ->
                                    val position = adapter.dataList.indexOf(patient)
                                    if (adapter.dataList.remove(patient)) adapter.notifyItemRemoved(position)
                                }
                                // Leaves edit mode once the deletion is finished.
                                adapter.isInEditMode = false
                            }
                        }
                        .show()
            }
        }
        showFabWithEditMode()
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        // The search view may be missing, so the cast is safe and every later step is skipped on
        // null.
        val searchView = menu?.findItem(R.id.actionSearch)?.actionView as? SearchView
        searchView?.apply {
            val searchText = findViewById<SearchView.SearchAutoComplete?>(R.id.search_src_text)
            searchText?.setTextColor(this@LocalPatientInfoActivity.styledColor(R.attr.colorControlNormal))
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean = false
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Each keystroke ends edit mode, since selections point at rows of the
                    // previous filtered list, and then refilters.
                    keyword = newText ?: ""
                    adapter.isInEditMode = false
                    showPatientsWithKeyword()
                    return false
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // Back first leaves edit mode and only closes the screen on a second press.
        if (adapter.isInEditMode) {
            adapter.isInEditMode = false
        } else {
            super.onBackPressed()
        }
    }

    private fun refresh() {
        // Each call starts a new coroutine that replaces the full list with the database contents.
        MainScope().launch {
            allPatients.clear()
            allPatients += db.localPatientDao().getAll()
            showPatientsWithKeyword()
            notifyLocalPatientCountChange()
        }
    }

    private fun showPatientsWithKeyword() {
        adapter.dataList.clear()
        // Case-insensitive substring match, e.g. keyword "an" keeps "Ann" and "Dan" but not "Bob".
        adapter.dataList += allPatients.filter { it.name.contains(keyword, ignoreCase = true) }
        adapter.notifyDataSetChanged()
    }

    internal fun notifyLocalPatientInsertOrUpdate(patient: LocalPatient) {
        // With a search active, the saved patient may or may not match, so a full reload and
        // refilter replaces patching.
        if (keyword.isNotBlank()) {
            refresh()
            return
        }

        var index = adapter.dataList.indexOfFirst { it.id == patient.id }

        // An id not found among the shown rows is treated as new: it is appended to both lists and
        // announced as an insert.
        if (index == -1) {
            adapter.dataList.add(patient)
            index = adapter.dataList.lastIndex
            adapter.notifyItemInserted(index)
            allPatients.add(patient)
        } else {
            adapter.dataList.removeAt(index)
            adapter.dataList.add(index, patient)
            adapter.notifyItemChanged(index)
            // The full list gets the edited patient too, so a later search sees its new data.
            allPatients[allPatients.indexOfFirst { it.id == patient.id }] = patient
        }

        // Brings the inserted or edited row into view.
        findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(index)
        notifyLocalPatientCountChange()
    }

    private fun showFabWithEditMode() {
        if (adapter.isInEditMode) {
            findViewById<FloatingActionButton>(R.id.viewAdd).hide()
            findViewById<FloatingActionButton>(R.id.viewDelete).show()
        } else {
            findViewById<FloatingActionButton>(R.id.viewAdd).show()
            findViewById<FloatingActionButton>(R.id.viewDelete).hide()
        }
    }

    private fun notifyLocalPatientCountChange() {
        (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).subtitle = when {
            allPatients.isEmpty() -> null
            adapter.isInEditMode -> getString(R.string.fmt_selected_persons, adapter.selections.size, allPatients.size)
            else -> getString(R.string.fmt_person_count, allPatients.size)
        }
        // Based on the shown list, so a search with no matches also shows the hint.
        findViewById<TextView>(R.id.tvEmpty).visibility = if (adapter.dataList.size == 0) View.VISIBLE else View.INVISIBLE
    }
}
