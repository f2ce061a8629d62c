/*
 * Submits a review when the rating sheet's button is tapped: the RatingBar's stars and the
 * EditText's text go to addReview, and then the bottom sheet is dismissed.
 */
package app.chat

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.ui.chat.ChatFragment

class RatingSubmitListener(
    private val chatFragment: ChatFragment,
    private val ratingBar: RatingBar,
    private val commentInput: EditText,
    private val sheetDialog: BottomSheetDialog,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val viewModel = chatFragment.chatViewModel
        val rating = ratingBar.rating
        val comment = commentInput.text.toString()
        // An empty input is passed as an empty string, and the rating is the float the RatingBar
        // reports.
        viewModel.addReview(rating, comment)
        sheetDialog.dismiss()
    }
}
