package extensions

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Keeps the sheet's rounded corners once it is expanded; set before the dialog is shown.
 */
object BottomSheetHelper {
    fun expandBottomSheet(dialog: BottomSheetDialog) {
        dialog.behavior.isShouldRemoveExpandedCorners = false
    }
}
