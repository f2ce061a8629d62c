package app.chat

import android.view.View
import android.widget.Button
import android.widget.RatingBar

/**
 * Listens for rating changes made by the user and shows the given view and button
 * when the rating is above zero, hiding them otherwise.
 *
 * view: A View that is shown or hidden based on the rating
 * button: A Button that is shown or hidden based on the rating
 */
class RatingVisibilityListener(
    private val view: View?,
    private val button: Button?
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Ratings set in code never change visibility.
        if (fromUser) {
            // Both views must be non-null by the first user rating, or the non-null assertion
            // throws.
            view!!.visibility = if (rating > 0) View.VISIBLE else View.GONE
            button!!.visibility = if (rating > 0) View.VISIBLE else View.GONE
        }
    }
}
