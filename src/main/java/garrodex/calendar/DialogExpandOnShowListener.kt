/*
 * Expands a bottom sheet dialog to full height as soon as it is shown. The action code picks how a
 * missing sheet view is handled.
 */
package garrodex.calendar

import net.zennorel.R
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogExpandOnShowListener(
    private val dialog: Dialog,
    private val action: Int
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // Both branches use the dialog given to the constructor rather than the shown one passed
        // in, so that dialog must be a BottomSheetDialog or the cast throws.
        when (action) {
            0 -> {
                val d = this.dialog as BottomSheetDialog
                // Action 0 asserts that the sheet view exists and throws if the dialog has no view
                // with this id.
                val bottomSheetInternal = d.findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
            }

            else -> {
                // Any other action returns quietly, leaving the sheet as it is, when the sheet
                // view cannot be found.
                val sheetInternal: FrameLayout =
                    (this.dialog as BottomSheetDialog).findViewById(R.id.design_bottom_sheet) ?: return
                BottomSheetBehavior.from(sheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }

}
