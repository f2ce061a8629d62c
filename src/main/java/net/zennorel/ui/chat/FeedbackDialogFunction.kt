/*
 * When invoked, hides the keyboard and shows a ChatFragment's feedback form in an expanded bottom
 * sheet. The sheet's rating bar, comment field and buttons are found in the inflated layout.
 * Cancel dismisses the dialog. The submit button gets a SendRatingListener built from the
 * fragment, rating bar, comments and dialog, and rating changes go to a RatingChangeListener
 * holding the rating text and submit button. The content is set before the show listener and the
 * expansion are applied, and show comes last.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import chat.DialogShowListener
import chat.EditTextTouchListener
import chat.RatingChangeListener
import chat.SendRatingListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.R
import util.BottomSheetHelper
import extensions.MessageUtils

class FeedbackDialogFunction(
    private val fragment: ChatFragment
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        MessageUtils.hideKeyboard(fragment)
        // The dialog is built from requireContext, so invoking this while the fragment is detached
        // throws.
        val dialog = BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialogTheme)
        val sheetView = View.inflate(fragment.context, R.layout.layout_feedback_sheet, null)

        val ratingBar = sheetView.findViewById<RatingBar>(R.id.ratingBar)
        val btnSend = sheetView.findViewById<Button>(R.id.feedbackSubmitButton)
        val ratingText = sheetView.findViewById<View>(R.id.ratingText)
        val userComments = sheetView.findViewById<EditText>(R.id.userComments)
        val cancelButton = sheetView.findViewById<Button>(R.id.feedbackCancelButton)

        cancelButton.setOnClickListener { dialog.dismiss() }
        btnSend.setOnClickListener(SendRatingListener(fragment, ratingBar, userComments, dialog))
        ratingBar.setOnRatingBarChangeListener(RatingChangeListener(ratingText, btnSend))
        userComments.setOnTouchListener(EditTextTouchListener())

        dialog.setContentView(sheetView)
        dialog.setOnShowListener(DialogShowListener(dialog, 0))
        BottomSheetHelper.expandBottomSheet(dialog)
        dialog.show()
    }
}
