/*
 * Acts on a yes/no result for opening the selected calendar date. If it is allowed, the current
 * screen is replaced with a GarrodexFragment for fragment.selectedDate, carrying the view model's
 * dream counts. If it is not, the premium bottom sheet is built and shown instead.
 */
package garrodex.calendar

import net.zennorel.R
import android.view.View
import android.widget.Button
import app.booking.sheet.DialogExpandOnShowListener
import app.chat.MultiActionClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import extensions.BottomSheetHelper

class DateSelectionHandler(
        private val fragment: DreamCalendarFragment
) : (Boolean) -> Unit {
    override fun invoke(isAllowed: Boolean) {
        if (isAllowed) {
            fragment.navigator.replaceFragment(
                    GarrodexFragment.newInstance(
                            date = fragment.selectedDate,
                            dreamCounts = fragment.viewModel.dreamCounts.value ?: emptyMap()
                    ), true
            )
        } else {
            // The layout is inflated without a parent, so it is attached only when setContentView
            // is called below.
            val inflateView =
                    View.inflate(fragment.requireContext(), R.layout.bottom_sheet_premium_dialog, null)
            val dialog = BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialogTheme)
                    .apply {
                        // The premium button's listener holds both this dialog and the fragment.
                        inflateView.findViewById<Button>(R.id.premium_action)
                                .setOnClickListener(
                                        MultiActionClickListener(
                                                sheetDialog = this,
                                                fragment = fragment
                                        )
                                )
                        setOnShowListener(DialogExpandOnShowListener(this, 1))
                    }
            // The helper call comes first, then the content view is set, and the dialog is shown
            // only after both steps.
            BottomSheetHelper.expandBottomSheet(dialog)
            dialog.setContentView(inflateView)
            dialog.show()
        }
    }
}
