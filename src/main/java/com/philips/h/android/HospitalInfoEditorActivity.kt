/*
 * Lets the user edit the hospital name and logo, starting from the values held in HospitalManager.
 * The logo comes from the gallery or the camera through EasyImage. The picked file arrives in
 * onActivityResult, is copied into app storage and shown through the showingLogo setter. save
 * checks the name field, writes the name and the shown logo path back to HospitalManager, then
 * closes the screen.
 */
package com.philips.h.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.util.HospitalManager
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.imagePickerDialog
import com.philips.h.android.util.setImagePath
import com.philips.h.android.util.withCameraPermission
import com.philips.h.android.util.withGalleryPermission

import java.io.File

import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class HospitalInfoEditorActivity : AppCompatActivity() {

    /**
     * The setter refreshes the image and sets the clear button and the hint to the same
     * visibility. Both are visible only for a non-blank path. Null or blank makes them INVISIBLE,
     * so they still keep their space in the layout.
     */
    private var showingLogo: String? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.imgLogo).setImagePath(showingLogo)
            findViewById<ImageView>(R.id.viewClear).visibility =
                if (!showingLogo.isNullOrBlank()) View.VISIBLE else View.INVISIBLE
            findViewById<TextView>(R.id.viewLogoChangeHint).visibility =
                findViewById<ImageView>(R.id.viewClear).visibility
        }

    /**
     * Built lazily on first use, and the same instance both opens the picker and handles its
     * result.
     */
    internal val easyImage by lazy { EasyImage.Builder(this).build() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_info_editor)

        findViewById<TextInputEditText>(R.id.etHospitalName).setText(HospitalManager.name)
        // Going through the setter updates the views at once, so this must run after
        // setContentView.
        showingLogo = HospitalManager.logoFilePath
        findViewById<ImageView>(R.id.viewClear).setOnClickListener {
            // Only the shown value changes here; HospitalManager keeps the old path until save.
            showingLogo = null
        }

        findViewById<FrameLayout>(R.id.viewSelectLogo).setOnClickListener {
            // The first lambda opens the gallery and the second the camera, each behind its own
            // permission check.
            imagePickerDialog(this, {
                withGalleryPermission {
                    easyImage.openGallery(this)
                }
            }, {
                withCameraPermission {
                    easyImage.openCameraForImage(this)
                }
            })
        }

        findViewById<MaterialButton>(R.id.viewSave).setOnClickListener {
            save()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        easyImage.handleActivityResult(requestCode, resultCode, data, this,
            object : EasyImage.Callbacks {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    // Copy the picked image into app storage and show it as the logo
                    imageFiles.firstOrNull()?.let {
                        val fromFile = it.file
                        // The timestamp suffix gives each pick a new file name, and earlier copies
                        // are not deleted here.
                        val toFile = File(filesDir, "avatar" + System.currentTimeMillis())
                        fromFile.copyTo(toFile, true)
                        showingLogo = toFile.absolutePath
                    }
                }

                // Errors and cancels leave the shown logo unchanged.
                override fun onImagePickerError(error: Throwable, source: MediaSource) {
                }

                override fun onCanceled(source: MediaSource) {
                }
            })
    }

    private fun save() {
        // Any non-null result from the check ends save without writing anything or closing the
        // screen.
        if (InputLayoutChecker.check(findViewById<TextInputLayout>(R.id.inputLayoutHospitalName)) != null) {
            return
        }

        HospitalManager.name = findViewById<TextInputEditText>(R.id.etHospitalName).text.toString()
        // This may be null, which stores the cleared logo.
        HospitalManager.logoFilePath = showingLogo

        finish()
    }
}
