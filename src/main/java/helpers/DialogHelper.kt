/*
 * Builds AlertDialogs from a fragment's context and passes attachment saving on to MessageUtils.
 * Both dialog methods need the fragment to be attached, because requireContext throws
 * IllegalStateException otherwise. They return nothing, so callers cannot dismiss the dialog
 * themselves.
 */
package helpers

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import extensions.MessageUtils

/**
 * The chat screen's dialogs and its attachment download.
 */
object DialogHelper {

    /**
     * Asks the user to confirm; [onConfirm] runs when the positive button is pressed.
     */
    fun showDialog(
        fragment: Fragment,
        message: String,
        title: String,
        onConfirm: () -> Unit,
        cancelable: Boolean,
        negativeText: String,
        positiveText: String
    ) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setNegativeButton(negativeText, null)
            .setPositiveButton(positiveText) { _, _ -> onConfirm() }
            .show()
    }

    /**
     * Shows a message with one button, labelled [positiveText] or "OK", that runs [onPositive]
     * if given and closes the dialog.
     */
    fun showMessageDialog(
        fragment: Fragment,
        title: String?,
        positiveText: String?,
        onPositive: (() -> Unit)?,
        cancelable: Boolean,
        negativeText: String?,
        message: String?
    ) {
        // The positive button is always set and falls back to the platform's OK string when
        // positiveText is null; title and message may be null.
        val builder = AlertDialog.Builder(fragment.requireContext())
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText ?: fragment.getString(android.R.string.ok)) { _, _ -> onPositive?.invoke() }
        // The negative button appears only when negativeText is given, and it only closes the
        // dialog.
        if (negativeText != null) builder.setNegativeButton(negativeText, null)
        builder.show()
    }

    /**
     * Downloads the attachment into the public downloads folder under [fileName].
     */
    fun saveAttachment(uri: Uri, fragment: Fragment, fileName: String) {
        MessageUtils.startDownload(uri, fragment, fileName)
    }
}
