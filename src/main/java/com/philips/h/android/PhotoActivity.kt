/*
 * Shows a swipeable pager of image frames and, in editor mode, a form that turns two diameters
 * into a report line returned to the caller. Intent extras are read lazily on first use. onCreate
 * picks the source: plain image paths take priority; otherwise the existing files are resolved as
 * DICOM. Either way, a coroutine in mainScope builds the frame lists, replaces the adapter's
 * framesList, notifies it and then restores the requested page. mainScope is cancelled in
 * onDestroy.
 */
package com.philips.h.android

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.adapter.PhotoPagerAdapter
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.h.android.util.inputDecimalLimit
import com.philips.kutil.onEditableChange
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import splitties.toast.createToast

/**
 * Intent extra keys; EXTRA_EDITED_DATA is the key of the result set on confirm.
 */
const val EXTRA_FILE_PATHS = "com.philips.h.android.EXTRA_FILE_PATH"
const val EXTRA_PAGER_CURRENT_ITEM = "com.philips.h.android.EXTRA_PAGER_CURRENT_ITEM"
const val EXTRA_SHOW_AS_EDITOR = "com.philips.h.android.EXTRA_SHOW_AS_EDITOR"
const val EXTRA_EDITED_DATA = "com.philips.h.android.EXTRA_EDITED_DATA"
const val EXTRA_IMAGE_PATHS = "com.philips.h.android.EXTRA_IMAGE_PATHS"

class PhotoActivity : AppCompatActivity() {

    /**
     * Paths that do not exist are dropped silently, and a missing extra gives an empty list; both
     * lead to the read-failure toast when no image paths were passed either.
     */
    private val files: List<File> by lazy {
        intent.getStringArrayExtra(EXTRA_FILE_PATHS)
            ?.map(::File)
            ?.filter(File::exists)
            ?: emptyList()
    }
    internal val imagePaths: Array<String> by lazy {
        intent.getStringArrayExtra(EXTRA_IMAGE_PATHS) ?: emptyArray()
    }
    internal val pagerCurrentItem: Int by lazy {
        intent.getIntExtra(EXTRA_PAGER_CURRENT_ITEM, 0)
    }
    internal val showAsEditor: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_AS_EDITOR, false)
    }
    private val mainScope: CoroutineScope by lazy { MainScope() }

    /**
     * In editor mode the adapter's callback does nothing, so the screen stays open; otherwise it
     * behaves like back.
     */
    internal val pagerAdapter: PhotoPagerAdapter by lazy {
        PhotoPagerAdapter(this) {
            if (showAsEditor) {
                return@PhotoPagerAdapter
            }
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        if (showAsEditor) {
            findViewById<LinearLayout>(R.id.viewEditor).visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.etLVEDD).onEditableChange { onInputChange(it) }
            findViewById<TextInputEditText>(R.id.etLVESD).onEditableChange { onInputChange(it) }
            // Confirm only proceeds when both input layouts pass the checker, checked LVEDD first.
            findViewById<MaterialButton>(R.id.viewConfirm).setOnClickListener {
                // a non-null result from the checker means the input is invalid
                if (InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutLVEDD)) != null) {
                    return@setOnClickListener
                }
                if (InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutLVESD)) != null) {
                    return@setOnClickListener
                }
                val preview = findViewById<TextView>(R.id.tvPreview)
                // The result carries the preview text as it stands: the last computed report, or
                // the initial text if both inputs never parsed.
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(EXTRA_EDITED_DATA, preview.text.toString())
                )
                finish()
            }
            findViewById<MaterialButton>(R.id.viewBack).setOnClickListener { onBackPressed() }
        } else {
            findViewById<LinearLayout>(R.id.viewEditor).visibility = View.GONE
        }
        findViewById<ViewPager2>(R.id.pager).apply {
            adapter = pagerAdapter
        }
        // When image paths are present, the file list is never read, even if it was also supplied.
        if (imagePaths.isNotEmpty()) {
            mainScope.launch {
                val newData = withContext(Dispatchers.IO) {
                    // Decoding runs on the IO dispatcher, and each image becomes a one-frame list,
                    // so every path is one page.
                    imagePaths.map { listOf(BitmapFactory.decodeFile(it)) }
                }
                // The list is replaced rather than appended, then the page is set only after
                // notifying, because the pager has no pages before then.
                pagerAdapter.framesList.clear()
                pagerAdapter.framesList.addAll(newData)
                pagerAdapter.notifyDataSetChanged()
                findViewById<ViewPager2>(R.id.pager).currentItem = pagerCurrentItem
            }
        } else {
            if (files.isEmpty()) {
                createToast(R.string.file_read_failed, Toast.LENGTH_LONG).show()
                return finish()
            }
            mainScope.launch {
                // Files that fail to resolve are skipped, and each resolved DICOM becomes one page
                // holding its non-null frames.
                val newData = files
                    .mapNotNull { DICOMFileManager.getOrResolveDICOM(it) }
                    .map(getDICOMFrames@{ dcm ->
                        dcm.imageFrames().filterNotNull()
                    })
                // Empty only when no file resolved, so the screen closes with a toast instead of
                // showing an empty pager.
                if (newData.isEmpty()) {
                    this@PhotoActivity.createToast(R.string.fmt_dicom_resolve_failed, Toast.LENGTH_LONG).show()
                    return@launch finish()
                }
                pagerAdapter.framesList.clear()
                pagerAdapter.framesList.addAll(newData)
                pagerAdapter.notifyDataSetChanged()
                findViewById<ViewPager2>(R.id.pager).currentItem = pagerCurrentItem
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading and decoding stop with the screen, so they no longer touch its views.
        mainScope.cancel()
    }

    private fun onInputChange(editable: Editable) {
        // This is applied to the edited field before both fields are read back.
        editable.inputDecimalLimit(2)
        // If either field is blank or not a number, the method returns and the preview keeps its
        // previous text.
        val inputEDD = findViewById<TextInputEditText>(R.id.etLVEDD).text?.toString()?.takeIf(String::isNotBlank)?.toDoubleOrNull() ?: return
        val inputESD = findViewById<TextInputEditText>(R.id.etLVESD).text?.toString()?.takeIf(String::isNotBlank)?.toDoubleOrNull() ?: return
        // Teichholz volumes from the end-diastolic and end-systolic diameters
        val eddV = 7 * Math.pow(inputEDD, 3.0) / (2.4 + inputEDD)
        val esdV = 7 * Math.pow(inputESD, 3.0) / (2.4 + inputESD)
        // Example: LVEDD 5.0 gives 875/7.4 ≈ 118.24, LVESD 3.5 gives 300.125/5.9 ≈ 50.87, so the
        // difference is ≈ 67.37.
        val ef = eddV - esdV
        // Continuing the example, 67.37 / 118.24 × 100 ≈ 57.0 percent.
        val percent = ef / eddV * 100

        // The format string receives six values in this order: percent, both diameters, both
        // volumes and their difference.
        findViewById<TextView>(R.id.tvPreview).text = resources.getString(R.string.fmt_report_data, percent, inputEDD, inputESD, eddV, esdV, ef)
    }
}
