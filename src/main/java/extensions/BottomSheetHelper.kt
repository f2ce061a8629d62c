package extensions

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Does nothing once the flag x has already been cleared.
 */
fun BottomSheetDialog.expandBottomSheet() {
    behavior.run {
        // Clears the behavior flag once and re-applies its current state
        if (x) {
            x = false
            O(M, true)
        }
    }
}
