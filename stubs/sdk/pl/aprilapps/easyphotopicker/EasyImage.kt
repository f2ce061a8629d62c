// Stand-in for EasyImage (pl.aprilapps:easyimage), which no registry here serves: only what the
// app's ImageHelper calls. The camera writes into a file of the cache folder, handed to the camera
// app as a file uri (the host here, Robolectric, does not check file uris); a gallery pick is
// copied into the cache folder too.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File

class EasyImage private constructor(private val context: Context) {

    interface Callbacks {
        fun onImagePickerError(error: Throwable, source: MediaSource)
        fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)
        fun onCanceled(source: MediaSource)
    }

    class Builder(private val context: Context) {
        fun build() = EasyImage(context.applicationContext)
    }

    // The file the camera was last asked to write
    private var cameraFile: File? = null

    fun openCameraForImage(fragment: Fragment) {
        val file = newCacheFile()
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_CAMERA_IMAGE)
    }

    fun openGallery(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_GALLERY)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: Callbacks) {
        val source = when (requestCode) {
            REQUEST_CAMERA_IMAGE -> MediaSource.CAMERA_IMAGE
            REQUEST_GALLERY -> MediaSource.GALLERY
            else -> return
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source)
            return
        }
        try {
            val file = if (source == MediaSource.CAMERA_IMAGE) {
                cameraFile ?: throw IllegalStateException("No camera file")
            } else {
                val uri = data?.data ?: throw IllegalStateException("No picked image")
                newCacheFile().also { copy ->
                    activity.contentResolver.openInputStream(uri)!!.use { input ->
                        copy.outputStream().use { input.copyTo(it) }
                    }
                }
            }
            callbacks.onMediaFilesPicked(arrayOf(MediaFile(Uri.fromFile(file), file)), source)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, source)
        }
    }

    private fun newCacheFile(): File {
        val folder = File(context.cacheDir, "EasyImage").apply { mkdirs() }
        return File(folder, "ei_${System.currentTimeMillis()}.jpg")
    }

    private companion object {
        const val REQUEST_CAMERA_IMAGE = 34961
        const val REQUEST_GALLERY = 34962
    }
}
