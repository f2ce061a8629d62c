/*
 * Wraps ContentResolver, MediaMetadataRetriever and the cache folder for the chat's attachments.
 * Metadata comes from a provider query, with file-based fallbacks. Copies and saved images are
 * written to the app cache, and saved images are shared through a FileProvider.
 */
package storage

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream

/**
 * Reads what the chat needs of a file the user picked: its type, size, name, media length and
 * content.
 */
class FileManager(private val context: Context) {

    // A file the app made itself (a photo, a recording) has no provider: its type follows its extension.
    fun getMimeType(uri: Uri): String = context.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        ?: "application/octet-stream"

    /**
     * Takes the provider's size first; for a file: Uri with no provider value it takes the file's
     * own length; anything else, such as an http Uri, gives 0.
     */
    fun getFileSize(uri: Uri): Long = query(uri, OpenableColumns.SIZE)?.toLongOrNull()
        ?: uri.path?.takeIf { uri.scheme == "file" }?.let { File(it).length() } ?: 0L

    /**
     * The provider's display name, else the last path segment (img_01.jpg for a path ending
     * there); null when neither exists.
     */
    fun getFileName(uri: Uri): String? = query(uri, OpenableColumns.DISPLAY_NAME) ?: uri.lastPathSegment

    // The media length in whole seconds.
    fun getDuration(uri: Uri): Int = MediaMetadataRetriever().run {
        // There is no catch here: an unreadable Uri makes setDataSource throw to the caller, while
        // finally still releases the retriever. Milliseconds are truncated, so 61999 becomes 61,
        // and missing metadata gives 0.
        try {
            setDataSource(context, uri)
            (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L).div(1000).toInt()
        } finally {
            release()
        }
    }

    /**
     * Throws NullPointerException when the resolver yields no stream.
     */
    fun openInputStream(uri: Uri): InputStream = context.contentResolver.openInputStream(uri)!!

    // A copy of the content in the app's cache folder under fileName; null when it cannot be read.
    fun copyUriToFile(uri: Uri, fileName: String): File? = try {
        // Any exception, including the one from openInputStream, becomes null; an existing cache
        // file with the same name is overwritten.
        File(context.cacheDir, fileName).also { file ->
            openInputStream(uri).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    } catch (e: Exception) {
        null
    }

    // The folder voice recordings are written to, in the app's cache folder.
    fun recordingsDir(): String = File(context.cacheDir, "recordings").apply { mkdirs() }.absolutePath

    /**
     * Reads only the first row's first column; returns null when there is no cursor, no row or a
     * null value.
     */
    private fun query(uri: Uri, column: String): String? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    // Writes the bitmap as a JPEG under fileName in the cache's images folder and hands its shared
    // Uri to onSaved.
    fun saveBitmap(fileName: String, bitmap: Bitmap, onSaved: (Uri) -> Unit) {
        val file = File(File(context.cacheDir, "images").apply { mkdirs() }, fileName)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // getUriForFile throws IllegalArgumentException unless this authority and the images
        // folder match the provider's configured paths.
        onSaved(FileProvider.getUriForFile(context, "net.zennorel.app.fileprovider", file))
    }
}
