/*
 * Home screen that opens the report, general-info and DICOM-list screens from three views and the
 * help screen from the menu, and shows the hospital name and round-cropped logo, reloaded on every
 * resume. On creation it starts a DICOM file scan and then launches the DICOM SCP service start on
 * the same main-thread coroutine scope, showing the service's address in a status text. The scan
 * Job and the service are kept in fields so onDestroy can cancel the scan and stop the service.
 * Leaving by Back takes two presses within three seconds.
 */
package com.philips.h.android

import android.content.ClipData
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.util.HospitalManager
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.h.android.util.dicom.DICOMScpService
import com.philips.h.android.util.dicom.ScpServiceStartResult
import com.philips.kutil.assembleIntent
import com.philips.kutil.fragment.GeneralToolbar
import com.philips.kutil.getContentView
import com.philips.kutil.view.AlwaysMarqueeText

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import splitties.systemservices.clipboardManager
import splitties.toast.toast

class MainActivity : AppCompatActivity() {

	private var lastBackPressAt: Long = 0
	/**
	 * Set by rescanDICOM to the Job from scanAsync; the snackbar's cancel action and onDestroy
	 * cancel it through this field.
	 */
	private var scanning: Job? = null
	/**
	 * Lazy, so the service is built on first use; this is either the start call or the stop in
	 * onDestroy.
	 */
	internal val dicomScpService: DICOMScpService by lazy { DICOMScpService(this) }
	private val mainScope by lazy { MainScope() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		(supportFragmentManager.findFragmentById(R.id.toolbar) as GeneralToolbar).setBackEnabled(false)
		findViewById<TextView>(R.id.tvVersion).text = "1.1.0_20200924"
		findViewById<LinearLayout>(R.id.viewReportManager).setOnClickListener {
			assembleIntent().let {
				it.setClass(this@MainActivity, ReportActivity::class.java)
				startActivity(it)
			}
		}
		findViewById<LinearLayout>(R.id.viewGeneralInfoManager).setOnClickListener {
			assembleIntent().let {
				it.setClass(this@MainActivity, GeneralInfoManagerActivity::class.java)
				startActivity(it)
			}
		}
		findViewById<TextView>(R.id.viewDicomList).setOnClickListener {
			assembleIntent().let {
				it.setClass(this, DICOMListActivity::class.java)
				startActivity(it)
			}
		}

		// rescanDICOM is not a suspend function, so the service start is launched as soon as
		// rescanDICOM returns; it does not wait for the scan's callback.
		mainScope.launch {
			rescanDICOM()

			startDICOMScpService()
		}
	}

	override fun onResume() {
		super.onResume()

		findViewById<AlwaysMarqueeText>(R.id.tvHospitalName).text = HospitalManager.name
		Glide.with(this)
				.load(HospitalManager.logoFilePath)
				.circleCrop()
				.into(findViewById<ImageView>(R.id.imgLogo))
	}

	override fun onDestroy() {
		super.onDestroy()
		scanning?.cancel()
		dicomScpService.stop()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_main, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.actionHelp -> assembleIntent().let {
				it.setClass(this, HelpActivity::class.java)
				startActivity(it)
			}
		}
		// Returns the superclass result even when the help item was handled here.
		return super.onOptionsItemSelected(item)
	}

	override fun onBackPressed() {
		// lastBackPressAt starts at 0, so the first press always toasts. A second press 1500 ms
		// later exits. A press 4000 ms later toasts again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressAt < 3000) {
			super.onBackPressed()
		} else {
			lastBackPressAt = System.currentTimeMillis()
			toast(R.string.click_again_to_exit)
		}
	}

	private fun rescanDICOM() {
		// Throws if getContentView returns null. The cancel action reads scanning when tapped; by
		// then it has been assigned.
		val s: Snackbar = Snackbar.make(getContentView(this)!!, R.string.scanning_dicom, Snackbar.LENGTH_INDEFINITE).setAction(R.string.cancel) { scanning?.cancel() }
		// the snackbar is dismissed once the scan has finished
		scanning = DICOMFileManager.scanAsync(this) {
			s.dismiss()
		}
		s.show()
	}

	private fun startDICOMScpService() {
		findViewById<TextView>(R.id.tvServiceState).setText(R.string.service_starting)

		val aeTitle = "PHILIPS-US"
		mainScope.launch {
			val result: ScpServiceStartResult
			try {
				// Any exception from start only sets the error text and ends the coroutine, so no
				// long-click copy listener is attached.
				result = dicomScpService.start(aeTitle)
			} catch (e: Exception) {
				findViewById<TextView>(R.id.tvServiceState).setText(R.string.service_starting_error)
				return@launch
			}

			findViewById<TextView>(R.id.tvServiceState).apply {
				// The port is passed as a string because the format resource takes it as text.
				text = getString(R.string.fmt_service_running, result.ipReadable, result.port.toString(), aeTitle)
				// long click copies "ip:port" to the clipboard
				setOnLongClickListener {
					val address = result.ipReadable + ":" + result.port
					clipboardManager.setPrimaryClip(ClipData.newPlainText(resources.getString(R.string.app_name), address))
					toast(getString(R.string.fmt_copied, address))
					true
				}
			}
		}
	}
}
