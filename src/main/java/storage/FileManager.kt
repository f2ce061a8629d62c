package storage

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream

/**
 * Reads what the app needs of files the user picks (content URIs) and keeps its own copies in the
 * app's files folder.
 */
class FileManager(private val context: Context) {

    fun getMimeType(uri: Uri): String = context.contentResolver.getType(uri) ?: "application/octet-stream"

    fun getFileName(uri: Uri): String? = query(uri, OpenableColumns.DISPLAY_NAME) ?: uri.lastPathSegment

    fun getFileSize(uri: Uri): Long = query(uri, OpenableColumns.SIZE)?.toLongOrNull() ?: 0L

    /** Duration of an audio or video file in milliseconds. */
    fun getDuration(uri: Uri): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
        } finally {
            retriever.release()
        }
    }

    fun openInputStream(uri: Uri): InputStream = context.contentResolver.openInputStream(uri)!!

    /** Copies the picked file into the app's files folder; null when it cannot be read. */
    fun copyUriToFile(uri: Uri, fileName: String): File? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.filesDir, fileName)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    /** Saves the bitmap as a JPEG in the app's cache and hands on its shareable URI. */
    fun saveBitmap(fileName: String, bitmap: Bitmap, onSaved: (Uri) -> Unit) {
        val file = File(context.cacheDir, fileName)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        onSaved(FileProvider.getUriForFile(context, "net.zennorel.app.fileprovider", file))
    }

    private fun query(uri: Uri, column: String): String? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
}
