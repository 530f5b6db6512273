/*
 * Lists one entry per distinct patient name taken from DICOMFileManager's list, rebuilt on
 * creation and again when ScanActivity reports a finished scan. An empty label and the toolbar
 * subtitle follow the patient count and the total file count.
 */
package com.philips.h.android

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.philips.h.android.adapter.PatientAdapter
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.h.android.widget.ScanActivity

@Deprecated("患者信息已不再从DICOM文件中获取20200312")
class PatientInfoActivity : ScanActivity() {

	private val adapter: PatientAdapter by lazy { PatientAdapter() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_patient_info)
		findViewById<RecyclerView>(R.id.rv).adapter = adapter
		refresh()
	}

	override fun onScanFinish() {
		refresh()
	}

	private fun refresh() {
		adapter.dataList.clear()
		// distinctBy runs before the filter, so null and blank names each keep one entry and are
		// then dropped. For example, names A, A, null, B become A, null, B and then A, B, giving a
		// size of 2.
		adapter.dataList.addAll(DICOMFileManager.getDicomList().distinctBy { it.patientName }.filter { !it.patientName.isNullOrBlank() })
		adapter.notifyDataSetChanged()

		notifyPatientCountChange()
	}

	private fun notifyPatientCountChange() {
		val size = adapter.dataList.size
		findViewById<TextView>(R.id.tvEmpty).visibility = if (size == 0) {
			View.VISIBLE
		} else {
			View.INVISIBLE
		}

		// The subtitle is cleared only when both counts are zero. Files with no usable names still
		// show a subtitle with 0 patients and the file total.
		if (size == 0 && DICOMFileManager.getDicomList().isEmpty()) {
			(supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).subtitle = null
		} else {
			(supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).subtitle = resources.getString(R.string.fmt_patient_count, size, DICOMFileManager.getDicomList().size)
		}
	}
}
