/*
 * Expands a Material bottom sheet dialog to full height as soon as it is shown. onShow casts the
 * held dialog to BottomSheetDialog, finds the sheet container by the Material design_bottom_sheet
 * id and sets its BottomSheetBehavior state to STATE_EXPANDED.
 */
package app.chat

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetShowListener(private val dialog: Dialog, private val kind: Int) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // Every kind throws if the dialog is not a BottomSheetDialog. Kinds 0, 1 and 2 take the
        // same steps and also throw when the sheet view is absent, because of the !! assertion.
        // Any other kind silently skips expanding in that case.
        when (kind) {
            0 -> {
                val dialog = dialog as BottomSheetDialog
                val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheetInternal).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            1 -> {
                val dialog = dialog as BottomSheetDialog
                val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheetInternal).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            2 -> {
                val dialog = dialog as BottomSheetDialog
                val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheetInternal).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            else -> {
                val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)

                bottomSheet?.let {

                    BottomSheetBehavior.from(it).apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
    }
}
