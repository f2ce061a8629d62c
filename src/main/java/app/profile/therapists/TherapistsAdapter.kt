/*
 * Shows TherapistShort entries in a RecyclerView, one inflated row per entry. Callers fill the
 * public therapists list, and getItemCount and onBindViewHolder read it by position. Each row gets
 * two Glide image loads, the name, the rating, the review count and a status label. Each holder
 * caches its views and label strings when it is created. It also attaches a ViewClickListener that
 * receives both the holder and this adapter.
 */
package app.profile.therapists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ViewClickListener
import app.views.InitialsTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import therapist.TherapistShort
import net.zennorel.R

class TherapistsAdapter(
    val listener: NavigationHolder.TherapistListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter never calls a notify method itself, so code that changes this list must do so.
     */
    val therapists = ArrayList<TherapistShort>()

    /**
     * viewType is ignored, so every row is a TherapistViewHolder, which keeps the cast in
     * onBindViewHolder valid.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TherapistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_therapist_of_day, parent, false))


    override fun getItemCount(): Int = therapists.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val therapistViewHolder = holder as TherapistViewHolder
        val therapist = therapists[position]
        Glide.with(therapistViewHolder.itemView.context).load(therapist.imageUrl)
            .placeholder(R.drawable.ic_image_not_supported).into(therapistViewHolder.avatarImage)

        // The initials come from the first characters of the names, so "Anna Berg" gives "AB".
        // first() throws on an empty name.
        Glide.with(therapistViewHolder.itemView.context).load(therapist.imageUrl).apply(RequestOptions.circleCropTransform()).transform(
            InitialsTransformation(therapistViewHolder.itemView.context,
            "" + therapist.firstName.first() + therapist.lastName.first()))
            .into(therapistViewHolder.flagImage)

        therapistViewHolder.nameText.text = "%s %s".format(therapist.firstName, therapist.lastName)
        // Rounds to one decimal in the default locale, so 4.26 becomes "4.3".
        therapistViewHolder.ratingText.text =  "%.1f".format(therapist.rating)
        therapistViewHolder.reviewCountText.text = "(" + therapist.reviewCount + ")"
        // In-session is checked first, so a therapist who is both in session and online shows the
        // booked label.
        if (therapist.isInSession) {
            therapistViewHolder.statusText.text = therapistViewHolder.bookedLabel
        } else if (therapist.isOnline) {
            therapistViewHolder.statusText.text = therapistViewHolder.onlineLabel
        } else {
            therapistViewHolder.statusText.text = therapistViewHolder.offlineLabel
        }
    }

    inner class TherapistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: ImageView = itemView.findViewById(R.id.avatarImage)
        val flagImage: ImageView = itemView.findViewById(R.id.flagImage)
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val statusText: TextView = itemView.findViewById(R.id.statusText)
        val reviewCountText: TextView = itemView.findViewById(R.id.reviewCountText)
        val ratingText: TextView = itemView.findViewById(R.id.ratingText)

        /**
         * Resolved once per holder and reused on every bind.
         */
        val onlineLabel: String = itemView.context.getString(R.string.online)
        val bookedLabel: String = itemView.context.getString(R.string.booked)
        val offlineLabel: String = itemView.context.getString(R.string.offline)

        init {
            itemView.setOnClickListener(ViewClickListener(this, 10, this@TherapistsAdapter))
        }
    }

    // The name the row's click dispatcher reads the list under.
    val items: List<TherapistShort> get() = therapists
}
