/*
 * Compresses the bitmap as a JPEG at quality 100 into the file at imagePath on the io dispatcher
 * and returns that path on success. imagePath must be set first: a null path throws inside the
 * try, and that error, like any write error, comes back as a failure Result.
 */
package imaging

import android.graphics.Bitmap
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import java.io.FileOutputStream

/**
 * Writes the cropped photo over the image file being cropped.
 */
class CropPhotoUseCase(private val appDispatchers: AppDispatchers) {

    /** The file being cropped, set by the crop screen. */
    var imagePath: String? = null

    suspend fun saveCroppedImage(bitmap: Bitmap): Result<String> = withContext(appDispatchers.io()) {
        try {
            val path = imagePath!!
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            Result.success(path)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
