/*
 * Shows a PDF bundled in the app's assets, reading its title and asset path from the intent extras
 * keyed by the two constants below. A missing extra becomes an empty string. Double-tap zoom is
 * turned off, and a long snackbar points to pinch zoom instead.
 */
package com.philips.h.android

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.fragment.AppToolbar
import com.philips.kutil.getContentView

const val EXTRA_TITLE = "com.philips.h.android.EXTRA_TITLE"
const val EXTRA_ASSET_NAME = "com.philips.h.android.EXTRA_ASSET_NAME"

class PDFActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pdf)

		(supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).setTitle(intent.getStringExtra(EXTRA_TITLE) ?: "")

		val pdfPathWithinAssets = intent.getStringExtra(EXTRA_ASSET_NAME) ?: ""
		findViewById<PDFView>(R.id.pdfView).fromAsset(pdfPathWithinAssets).enableDoubletap(false).load()

		// Throws if getContentView returns null.
		Snackbar.make(getContentView(this)!!, R.string.pinch_to_zoom, Snackbar.LENGTH_LONG).show()
	}
}
