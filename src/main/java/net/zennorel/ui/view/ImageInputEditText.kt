/*
 * An EditText that advertises PNG, GIF, JPEG and WebP to the keyboard through EditorInfoCompat and
 * wraps its input connection. Committed images are checked, granted read permission when needed
 * and passed to a single listener.
 */
package net.zennorel.ui.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

/**
 * Text input that also takes images committed by the keyboard and hands them to its listener.
 */
class ImageInputEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    fun interface Listener {
        fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?)
    }

    /**
     * The same list both advertises the accepted types and filters what is committed.
     */
    val imgTypeString = arrayOf("image/png", "image/gif", "image/jpeg", "image/webp")
    var imageListener: Listener? = null

    /**
     * Same as assigning imageListener directly; null detaches it.
     */
    fun setKeyBoardInputCallbackListener(listener: Listener?) {
        imageListener = listener
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        EditorInfoCompat.setContentMimeTypes(outAttrs, imgTypeString)
        // Returning false tells the keyboard the content was not accepted.
        return InputConnectionCompat.createWrapper(connection, outAttrs) { inputContentInfo, flags, opts ->
            // Content of a listed MIME type is taken even with no listener set; any other is refused.
            if (imgTypeString.none { inputContentInfo.description.hasMimeType(it) }) {
                return@createWrapper false
            }
            if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    // When the keyboard grants temporary access, this lets the content Uri be
                    // read. If the request throws, the content is refused.
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return@createWrapper false
                }
            }
            imageListener?.onCommitContent(inputContentInfo, flags, opts)
            true
        }
    }
}
