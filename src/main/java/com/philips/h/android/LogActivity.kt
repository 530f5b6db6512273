/*
 * Loads every stored log entry from the database, shows them newest first, and shows an
 * empty-state label when none exist.
 */
package com.philips.h.android

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.philips.h.android.adapter.LogAdapter
import com.philips.h.android.util.db
import kotlinx.android.synthetic.main.activity_log.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LogActivity : AppCompatActivity() {

    private val logAdapter = LogAdapter()
    private val mainScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        rv.adapter = logAdapter
        refresh()
    }

    private fun refresh() {
        mainScope.launch {
            // Sorting by createAt descending puts the latest entry at the top.
            val dataList = db.logDao().getAll()
                .sortedByDescending { it.createAt }
            // The adapter's list is replaced in full, so a full refresh notification follows.
            logAdapter.dataList.apply {
                clear()
                addAll(dataList)
            }
            logAdapter.notifyDataSetChanged()
            // INVISIBLE hides the label but keeps its space in the layout.
            tvEmpty.visibility = if (dataList.isEmpty()) View.VISIBLE
            else View.INVISIBLE
        }
    }
}
