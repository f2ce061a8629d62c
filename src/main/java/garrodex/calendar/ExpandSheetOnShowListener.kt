package garrodex.calendar

import net.zennorel.R
import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A listener for the onShow event in a BottomSheetDialog.
 * It automatically expands the bottom sheet.
 */
class ExpandSheetOnShowListener(private val sheetDialog: BottomSheetDialog) :
    DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The non-null assertion throws if the dialog has no bottom sheet view when shown.
        val bottomSheetInternal =
            sheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
        BottomSheetBehavior.from(bottomSheetInternal).state =
            BottomSheetBehavior.STATE_EXPANDED
    }
}
