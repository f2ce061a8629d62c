/*
 * Expands a BottomSheetDialog fully as soon as it is shown, by finding its design_bottom_sheet
 * container and setting that container's BottomSheetBehavior to STATE_EXPANDED. The stored dialog
 * is cast to BottomSheetDialog in every branch, so any other Dialog throws on show.
 */
package app.booking.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.R

class DialogExpandOnShowListener(
    val dialog: Dialog,
    val kind: Int
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 require the container and throw through !! when it is absent.
                val sheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
            1 -> {
                val sheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
            else -> {
                // Any other kind tolerates a missing container and leaves the sheet in its default
                // state.
                val layout = (dialog as BottomSheetDialog)
                    .findViewById<FrameLayout>(R.id.design_bottom_sheet)
                if (layout != null) {
                    BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        }
    }
}
