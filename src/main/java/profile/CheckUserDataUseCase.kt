/*
 * Prepares and checks profile input. A picked image is copied through FileManager into a file, and
 * validateImage then checks that file's path. The email and nickname checks stand alone.
 * validateImage answers with an Android string resource id, or 0 when the image is accepted.
 */
package profile

import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import net.zennorel.R
import storage.FileManager
import android.util.Patterns
import java.io.File
import java.time.LocalDateTime

class CheckUserDataUseCase(
    private val fileManager: FileManager
) {

    /**
     * The copy is named from the current local date-time text plus .jpg, so each call gets a new
     * name. A null from copyUriToFile becomes an empty string, which validateImage rejects with
     * the size error.
     */
    fun copyImageToCache(imageUri: Uri): String {
        val now = LocalDateTime.now()
        val date = now.toString()
        val fileName = "$date.jpg"
        val fileTo = fileManager.copyUriToFile(imageUri, fileName)
        return fileTo?.absolutePath ?: ""
    }

    fun validateImage(imagePath: String): Int {
        val message: Int
        if (TextUtils.isEmpty(imagePath)) {
            message = R.string.bottom_sheet_profile_image_size_error
        } else {
            val imgFile = File(imagePath)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, only the dimensions are read into options, and a file
            // that cannot be decoded leaves outWidth and outHeight at -1.
            BitmapFactory.decodeFile(imgFile.path, options)
            // Images larger than 10 MB are rejected
            message = if (options.outWidth == -1
                || options.outHeight == -1
                || imgFile.length() > 10485760L
            ) {
                R.string.bottom_sheet_profile_image_error
            } else {
                // Only the end of the lowercased name is compared, so photo.PNG passes, and a
                // zero-length file with a matching ending is still rejected.
                val extensions = arrayOf("jpg", "jpeg", "png", "bmp")
                val n = extensions.size
                var i = 0
                var extension: String
                while (i < n) {
                    extension = extensions[i]

                    if (imgFile.name.lowercase().endsWith(extension)) {
                        if (imgFile.length() == 0L) {
                            return R.string.bottom_sheet_profile_image_error
                        }
                        return 0
                    }
                    i++
                }
                R.string.bottom_sheet_profile_image_error
            }
        }
        return message
    }

    fun isValidEmail(email: String): Boolean {
        val correctedEmail = email.trim()
        return !TextUtils.isEmpty(correctedEmail) && Patterns.EMAIL_ADDRESS
            .matcher(correctedEmail).matches()
    }

    fun isValidNickname(name: String): Boolean {
        // All whitespace is removed before counting, so "a b" counts as two characters and passes,
        // while " a " fails.
        val correctedName = name.replace("\\s".toRegex(), "")
        return !TextUtils.isEmpty(correctedName) && correctedName.length >= 2
    }

}
