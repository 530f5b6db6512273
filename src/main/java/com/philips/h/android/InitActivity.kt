/*
 * Collects a hospital name, device ID, login verification and an optional logo, then saves them
 * and opens MainActivity. The logo is picked from the gallery or camera through EasyImage, arrives
 * in onActivityResult, is copied into app storage, and its path waits in logoPath until save.
 * Saving needs all three input layouts to pass InputLayoutChecker and the SHA-256 of the device ID
 * to appear in a bundled asset list.
 */
package com.philips.h.android

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.philips.h.android.util.AppPref
import com.philips.h.android.util.HospitalManager
import com.philips.h.android.util.InputLayoutChecker
import com.philips.h.android.util.imagePickerDialog
import com.philips.h.android.util.setImagePath
import com.philips.h.android.util.withCameraPermission
import com.philips.h.android.util.withGalleryPermission
import com.philips.kutil.assembleIntent
import kotlinx.android.synthetic.main.activity_init.*
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import java.io.File
import kotlin.io.readLines

class InitActivity : AppCompatActivity() {
    /**
     * Lazy so the builder gets the activity once it exists; the same instance opens the picker and
     * later handles its result.
     */
    internal val easyImage: EasyImage by lazy { EasyImage.Builder(this).build() }

    /**
     * Stays null until a pick succeeds, and save stores it as is, so no logo means a null path.
     */
    private var logoPath: String? = null

    /**
     * Read once on first use, one hash per line; each line is compared whole, so extra spaces
     * would prevent a match.
     */
    private val sha256DeviceIds: List<String> by lazy {
        assets.open("InitInfo.txt")
            .reader()
            .readLines()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init)
        viewSave.setOnClickListener { save() }
        viewSelectLogo.setOnClickListener {
            imagePickerDialog(
                this,
                galleryClick = { this.withGalleryPermission { easyImage.openGallery(this) } },
                cameraClick = { this.withCameraPermission { easyImage.openCameraForImage(this) } }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        easyImage.handleActivityResult(requestCode, resultCode, data, this, object : EasyImage.Callbacks {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                imageFiles.firstOrNull()?.let {
                    // The timestamp gives each pick its own file in filesDir; earlier copies are
                    // not removed here.
                    File(filesDir, "avatar${System.currentTimeMillis()}").also { file ->
                        it.file.copyTo(file, overwrite = true)
                        logoPath = file.absolutePath
                    }
                    // Only the first picked file is used; any others are ignored.
                    imgLogo.setImagePath(logoPath)
                }
            }

            override fun onImagePickerError(error: Throwable, source: MediaSource) {
            }

            override fun onCanceled(source: MediaSource) {
            }
        })
    }

    private fun save() {
        // All three checks run before the combined test, so none is skipped by short-circuiting.
        val hospitalNameError = InputLayoutChecker.check(inputLayoutHospitalName)
        val deviceIdError = InputLayoutChecker.check(inputLayoutDeviceId)
        val loginVerificationError = InputLayoutChecker.check(inputLayoutLoginVerification)
        if (hospitalNameError == null && deviceIdError == null && loginVerificationError == null) {
            val hospitalName = etHospitalName.text.toString()
            val deviceId = etDeviceId.text.toString()
            val loginVerification = etLoginVerification.text.toString()
            // The gate hashes the device ID, not the typed verification; if that hash is absent
            // from the list, the error shows on the verification field and nothing is saved.
            val loginVerificationFilter = deviceId.loginVerificationOrNull()
            if (loginVerificationFilter.isNullOrBlank()) {
                inputLayoutLoginVerification.error = getString(R.string.login_verification_error)
                return
            }
            // Values are stored only after every check and the hash gate pass.
            HospitalManager.name = hospitalName
            HospitalManager.logoFilePath = logoPath
            AppPref.deviceId = deviceId
            AppPref.loginVerification = loginVerification
            assembleIntent().apply {
                setClass(this@InitActivity, MainActivity::class.java)
            }.let { startActivity(it) }
            // Closes this activity and those below it in the task, so Back does not return to
            // setup.
            finishAffinity()
        }
    }

    // Returns the listed hash matching this string's SHA-256, ignoring case.
    private fun String.loginVerificationOrNull(): String? {
        return sha256DeviceIds.find { it.equals(toByteArray().sha256, true) }
    }
}
