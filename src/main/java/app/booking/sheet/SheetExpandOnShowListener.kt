/*
 * Fully expands a BottomSheetDialog when it appears by setting the BottomSheetBehavior of its
 * design_bottom_sheet container to STATE_EXPANDED. Kind 0 skips expansion if the container is
 * missing; every other kind requires it and throws otherwise. The dialog must be a
 * BottomSheetDialog.
 */
package app.booking.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.R

class SheetExpandOnShowListener(
    val dialog: Dialog,
    val kind: Int
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        when (kind) {
            0 -> {
                val layout = (dialog as BottomSheetDialog)
                    .findViewById<FrameLayout>(R.id.design_bottom_sheet)
                if (layout != null) {
                    BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
            else -> {
                val sheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }
}
