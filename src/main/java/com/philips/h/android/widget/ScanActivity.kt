/*
 * Base activity that lets the user rescan for DICOM files from a menu item and tells subclasses
 * through onScanFinish when the file list may have changed. onScanFinish runs both when a scan
 * started here completes and when a list-change broadcast arrives. While a scan runs, the menu
 * item is disabled and retitled, and the scan callback restores it. onDestroy cancels an
 * unfinished scan and unregisters the receiver.
 */
package com.philips.h.android.widget

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.R
import com.philips.h.android.util.dicom.ACTION_DICOM_LIST_CHANGE
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.kutil.contentView
import com.philips.kutil.registerReceiver
import com.philips.kutil.safeUnregisterReceiver
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Job

abstract class ScanActivity : AppCompatActivity() {

	private var scanning: Job? = null
	private var rescanAction: MenuItem? = null
	private var receiver: BroadcastReceiver? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		receiver = registerReceiver(ACTION_DICOM_LIST_CHANGE) { _: Intent ->
			onScanFinish()
			contentView?.let { Snackbar.make(it, R.string.received_1_file, Snackbar.LENGTH_SHORT).show() }
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_scan_activity, menu)
		// Throws if the menu or its rescan item is missing.
		rescanAction = menu?.findItem(R.id.actionRescan) ?: throw NullPointerException()
		// A scan may already be running when the menu is built, so the item starts disabled to
		// match.
		if (DICOMFileManager.isScanning()) {
			rescanAction?.isEnabled = false
			rescanAction?.setTitle(R.string.scanning)
		}
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.actionRescan) {
			scan()
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onDestroy() {
		super.onDestroy()
		if (scanning?.isCompleted == false) {
			scanning?.cancel()
		}
		safeUnregisterReceiver(receiver)
	}

	private fun scan() {
		rescanAction?.isEnabled = false
		rescanAction?.setTitle(R.string.scanning)
		// True when no job exists yet or the last one finished, so this activity never starts a
		// second scan while its own is unfinished.
		if (scanning?.isCompleted != false) {
			scanning = DICOMFileManager.scanAsync(this) {
				rescanAction?.isEnabled = true
				rescanAction?.setTitle(R.string.rescan_dicom)
				onScanFinish()
			}
		}
	}

	protected abstract fun onScanFinish()
}
