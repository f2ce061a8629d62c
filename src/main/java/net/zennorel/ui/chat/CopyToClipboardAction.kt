/*
 * Copies a text to the system clipboard and, on Android 12L and older, confirms it with a Snackbar
 * placed above the chat input.
 */
package net.zennorel.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.View

import com.google.android.material.snackbar.Snackbar

import net.zennorel.R

class CopyToClipboardAction(private val fragment: ChatFragment) : Function1<String, Unit> {
    override fun invoke(text: String) {
        val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val toastMessage = fragment.getString(R.string.copied_to_clipboard)
        // The confirmation string doubles as the clip's label, so the label and the Snackbar text
        // are the same.
        val clip = ClipData.newPlainText(toastMessage, text)
        clipboard.setPrimaryClip(clip)
        // Android 12L and below get an in-app confirmation
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            val anchor = fragment.requireActivity().findViewById<View>(android.R.id.content)
            val snackbar = Snackbar.make(anchor, toastMessage, Snackbar.LENGTH_SHORT)
            // Anchoring to the chat input keeps the Snackbar from covering the text field.
            snackbar.setAnchorView(fragment.chatInputView)
            snackbar.show()
        }
    }
}
