/*
 * RecyclerView adapter that shows reviews, one item_review row each, with the author nickname,
 * rating, a formatted date and the body text. Each bind reads the list by index. Each holder
 * caches its four views and the app's current locale, and the date formatting uses that locale.
 */
package app.profile.therapists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import app.util.DurationFormatter
import therapist.Review
import net.zennorel.App
import net.zennorel.R
import java.util.ArrayList
import java.util.Locale

class ReviewAdapter :
    RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so rows change only after a separate
     * notify call.
     */
    var reviews: List<Review> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        return ReviewViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return reviews.size
    }

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        val review = reviews[position]
        holder.titleText.text = review.authorNickname
        holder.ratingBar.rating = review.rating
        // Uses the locale captured when the holder was created, so a language change made
        // afterwards does not reach recycled rows.
        holder.dateText.text = DurationFormatter.formatRelativeTime(
            holder.itemView.context,
            holder.locale,
            review.date
        )
        holder.bodyText.text = review.text
    }

    inner class ReviewViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.review_title_text)
        val ratingBar: RatingBar = itemView.findViewById(R.id.review_rating_bar)
        val dateText: TextView = itemView.findViewById(R.id.review_date_text)
        val bodyText: TextView = itemView.findViewById(R.id.review_content_text)
        /**
         * Read once per holder from the language repository; the cast throws unless the
         * application context is App.
         */
        val locale: Locale =
            ServiceLocator.getLanguageRepository(itemView.context.applicationContext as App).currentLocale
    }
}
