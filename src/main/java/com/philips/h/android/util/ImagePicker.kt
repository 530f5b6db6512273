/*
 * Shows a bottom sheet offering gallery or camera, and runs a callback once the runtime
 * permissions that choice needs are granted. The permission helpers launch on a shared main-thread
 * scope, call withPermission for each permission in turn, and invoke the callback only when every
 * call returns true.
 */
package com.philips.h.android.util

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.philips.h.android.R
import kotlinx.android.synthetic.main.dialog_image_picker.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * This scope belongs to no activity, so a launched request is not cancelled with the activity.
 */
private val mainScope = MainScope()

fun imagePickerDialog(context: Context, galleryClick: () -> Unit, cameraClick: () -> Unit) {
    BottomSheetDialog(context).apply {
        // viewGallery and viewCamera are found in this layout, so the content must be set before
        // the listeners are attached.
        setContentView(R.layout.dialog_image_picker)
        viewGallery.setOnClickListener {
            // The sheet is dismissed before the callback runs.
            dismiss(); galleryClick()
        }
        viewCamera.setOnClickListener {
            dismiss(); cameraClick()
        }
    }.show()
}

fun FragmentActivity.withGalleryPermission(granted: () -> Unit) {
    mainScope.launch {
        // granted runs on the main thread, since MainScope dispatches there.
        if (withPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            granted()
        }
    }
}



fun FragmentActivity.withCameraPermission(granted: () -> Unit) {
    mainScope.launch {
        // Camera is requested first. Storage is asked for only if camera was granted, and a denial
        // skips the callback.
        if (withPermission(arrayOf(Manifest.permission.CAMERA))
                && withPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            granted.invoke()
        }
    }
}
