// Stand-in for EasyImage (pl.aprilapps:easyimage, not served): opens the gallery or the camera and
// hands the picked image back as a file in the app's cache dir.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

enum class MediaSource { GALLERY, CAMERA_IMAGE }

class MediaFile(val uri: Uri, val file: File)

class EasyImage private constructor(private val context: Context) {

    interface Callbacks {
        fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)
        fun onImagePickerError(error: Throwable, source: MediaSource)
        fun onCanceled(source: MediaSource)
    }

    class Builder(private val context: Context) {
        fun build() = EasyImage(context)
    }

    fun openGallery(activity: Activity) {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
    }

    fun openCameraForImage(activity: Activity) {
        // No output file is passed to the camera, so the photo comes back as the small bitmap in
        // the result extras and is recompressed as JPEG; EasyImage's own camera path has the
        // camera write a full-size image to a file it provides.
        activity.startActivityForResult(Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CAMERA)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: Callbacks) {
        val source = when (requestCode) {
            REQUEST_GALLERY -> MediaSource.GALLERY
            REQUEST_CAMERA -> MediaSource.CAMERA_IMAGE
            else -> return
        }
        if (resultCode != Activity.RESULT_OK) return callbacks.onCanceled(source)
        try {
            val file = File(context.cacheDir, "EasyImage_${System.currentTimeMillis()}.jpg")
            if (source == MediaSource.GALLERY) {
                val uri = data?.data ?: throw IllegalStateException("No image picked")
                activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            } else {
                @Suppress("DEPRECATION")
                val bitmap = data?.extras?.get("data") as? Bitmap ?: throw IllegalStateException("No photo taken")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
            callbacks.onMediaFilesPicked(arrayOf(MediaFile(Uri.fromFile(file), file)), source)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, source)
        }
    }

    companion object {
        const val REQUEST_GALLERY = 34961
        const val REQUEST_CAMERA = 34962
    }
}
