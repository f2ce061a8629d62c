/*
 * Two fragment entry points to the activity's showBottomSheet. The extension fills the description
 * from message and lets the caller set only the cancel button's visibility. The plain function
 * passes the button settings in showBottomSheet's own order and never sets a description, so its
 * title is the only text.
 */
package app.util

import androidx.fragment.app.Fragment
import extensions.showBottomSheet

/**
 * A message sheet over the fragment's activity. With an action, its confirm button (labelled
 * actionText, or OK) runs it and, when cancelable, a cancel button closes the sheet.
 */
fun Fragment.showMessage(
    title: String,
    message: String? = null,
    action: (() -> Unit)? = null,
    cancelable: Boolean = false,
    actionText: String? = null
) {
    // The cancel text and cancel callback are fixed at null here; a caller that needs them uses
    // the plain function below.
    requireActivity().showBottomSheet(
        title = title,
        confirmButtonText = actionText,
        onConfirm = action,
        cancelButtonVisible = cancelable,
        cancelButtonText = null,
        onCancel = null,
        description = message
    )
}

/**
 * The sheet over the fragment's activity, with the title as its text and the buttons of
 * [showBottomSheet].
 */
fun showMessage(
    fragment: Fragment,
    title: String,
    confirmButtonText: String? = null,
    onConfirm: (() -> Unit)? = null,
    cancelButtonVisible: Boolean = false,
    cancelButtonText: String? = null,
    onCancel: (() -> Unit)? = null
) = fragment.requireActivity().showBottomSheet(
    title, confirmButtonText, onConfirm, cancelButtonVisible, cancelButtonText, onCancel
)
