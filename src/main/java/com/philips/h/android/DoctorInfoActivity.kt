/*
 * Shows the doctors stored in the local database in a RecyclerView and lets the user either pick
 * one or manage the list. When started with EXTRA_SHOW_AS_SELECTOR, tapping a doctor returns it as
 * JSON and closes the screen. Otherwise, tapping opens the editor dialog, and its saves flow back
 * through notifyDoctorInsertOrUpdate. In edit mode, selected rows can be deleted. Every change to
 * the list or the mode ends in notifyDoctorCountChange, which keeps the toolbar subtitle and the
 * empty-state text in step with adapter.dataList.
 */
package com.philips.h.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.philips.h.android.adapter.DoctorAdapter
import com.philips.h.android.entity.Doctor
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.EXTRA_SHOW_AS_SELECTOR
import com.philips.h.android.util.db
import com.philips.h.android.widget.DoctorEditorDialog
import com.philips.kutil.gson

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

const val EXTRA_SELECTED_DOCTOR_JSON = "com.philips.h.android.EXTRA_SELECTED_DOCTOR_JSON"

class DoctorInfoActivity : AppCompatActivity() {
    /**
     * This is lazy because the intent is only readable once the activity is attached, which
     * happens after field initializers run.
     */
    private val asSelector: Boolean by lazy { intent.getBooleanExtra(EXTRA_SHOW_AS_SELECTOR, false) }

    /**
     * The first callback handles a tapped doctor. The second refreshes both the buttons and the
     * subtitle, while the third refreshes only the subtitle.
     */
    val adapter: DoctorAdapter = DoctorAdapter({
        if (asSelector) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_DOCTOR_JSON, gson.toJson(it)))
            finish()
        } else
            editorDialog.showDoctor(it)
    }, {
        showFabWithEditMode()
        notifyDoctorCountChange()
    }, {
        notifyDoctorCountChange()
    })

    /**
     * This is built lazily, on first use, so it gets a fully created activity as its context.
     */
    private val editorDialog: DoctorEditorDialog by lazy { DoctorEditorDialog(this) { notifyDoctorInsertOrUpdate(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_doctor_info)

        if (asSelector) {
            val toolbar = supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar
            toolbar.setTitleResource(R.string.select_doctor)
        }

        // 设置 RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.rv)
        recyclerView.adapter = adapter

        // 设置 添加按钮
        val viewAdd = findViewById<FloatingActionButton>(R.id.viewAdd)
        viewAdd.setOnClickListener {
            editorDialog.showDoctor(null)
        }

        // 设置 删除按钮
        val viewDelete = findViewById<FloatingActionButton>(R.id.viewDelete)
        viewDelete.setOnClickListener {
            if (adapter.selections.isNotEmpty()) {
                AlertDialog.Builder(this, R.style.AppAlertDialog)
                    .setTitle(R.string.title_confirm_delete)
                    .setMessage(resources.getString(R.string.fmt_confirm_delete_doctor, adapter.selections.size))
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        MainScope().launch {
                            // Deletes the rows from the database first. The list is then trimmed
                            // to match.
                            db.doctorDao().delete(*adapter.selections.map { adapter.dataList[it] }.toTypedArray())
                            // Selections are turned into Doctor objects before any removal,
                            // because removing shifts positions. For example, with selections
                            // {1,3} in five rows, removing row 1 moves the second doctor to 2, and
                            // indexOf finds it there.
                            adapter.selections.map { adapter.dataList[it] }.forEach { doctor ->
                                val index = adapter.dataList.indexOf(doctor)
                                adapter.dataList.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }
                            // Leaving edit mode here clears the delete state once the rows are
                            // gone.
                            adapter.isInEditMode = false
                        }
                    }.show()
            }
        }

        showFabWithEditMode()
        refresh()
    }

    /**
     * Back first leaves edit mode and only closes the screen when not in it.
     */
    override fun onBackPressed() {
        if (adapter.isInEditMode)
            adapter.isInEditMode = false
        else
            super.onBackPressed()
    }

    /**
     * Replaces the whole list with the database contents and redraws every row.
     */
    private fun refresh() {
        MainScope().launch {

            adapter.apply {
                dataList.clear()
                dataList.addAll(db.doctorDao().getAll())
                notifyDataSetChanged()
                notifyDoctorCountChange()
            }
        }
    }

    /**
     * Rows are matched by id. An unknown id is appended at the end, and a known one is replaced at
     * the same position.
     */
    fun notifyDoctorInsertOrUpdate(dr: Doctor) {
        var index = adapter.dataList.indexOfFirst { it.id == dr.id }
        if (index == -1) {
            adapter.dataList += dr
            index = adapter.dataList.lastIndex
            adapter.notifyItemInserted(index)
        } else {
            adapter.dataList.removeAt(index)
            adapter.dataList.add(index, dr)
            adapter.notifyItemChanged(index)
        }
        // Scrolls so the inserted or changed row is visible.
        findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(index)
        notifyDoctorCountChange()
    }

    /**
     * The add and delete buttons are never both shown: add outside edit mode, delete inside it.
     */
    private fun showFabWithEditMode() {
        if (adapter.isInEditMode) {
            findViewById<FloatingActionButton>(R.id.viewAdd).hide()
            findViewById<FloatingActionButton>(R.id.viewDelete).show()
        } else {
            findViewById<FloatingActionButton>(R.id.viewAdd).show()
            findViewById<FloatingActionButton>(R.id.viewDelete).hide()
        }
    }

    private fun notifyDoctorCountChange() {
        val toolbar = supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar
        // An empty list clears the subtitle. Edit mode shows the selected count and the total,
        // e.g. 2 and 5. Otherwise only the total is shown.
        val subTitle = if (adapter.dataList.isEmpty()) null
        else if (adapter.isInEditMode)
            resources.getString(R.string.fmt_selected_persons, adapter.selections.size, adapter.dataList.size)
        else
            resources.getString(R.string.fmt_person_count, adapter.dataList.size)
        toolbar.subtitle = subTitle
        // The empty-state text is visible exactly when the list has no rows.
        findViewById<TextView>(R.id.tvEmpty).visibility = if (adapter.dataList.size == 0) View.VISIBLE else View.INVISIBLE
    }
}
