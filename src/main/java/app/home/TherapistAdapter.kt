/*
 * Turns Therapist objects into item_therapist rows for a RecyclerView. Each row shows an avatar
 * with initials, name, specialties, rating, status badge, experience, discount and price. Callers
 * fill therapists, set isAvailable and the callbacks, and make the notify calls themselves,
 * because the adapter never notifies itself. Each holder resolves its views, colors and strings
 * once when it is created, so binding only assigns values. Click listeners receive the holder and
 * this adapter and reach the data through items and onItemClick.
 */
package app.home

import androidx.core.view.ViewCompat
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.booking.sheet.ActionClickListener
import app.chat.ViewActionClickListener
import app.views.InitialsTransformation as ImageSignature
import app.helpers.ConstantMappers
import app.list.ListUtils2
import app.tasks.BundleHelpers
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import androidx.core.content.ContextCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import net.zennorel.R
import com.google.android.material.button.MaterialButton
import therapist.Therapist

class TherapistAdapter : RecyclerView.Adapter<TherapistAdapter.TherapistViewHolder>() {
    /**
     * getItemCount and onBindViewHolder read this list by position, so every change must be
     * followed by a matching notify call.
     */
    val therapists = ArrayList<Therapist>()
    /**
     * Also exposed under the name onItemClick at the end of the class, and it may stay null.
     */
    var onTherapistSelected: ((Therapist) -> Unit)? = null
    var onBookClick: ((Therapist) -> Unit)? = null
    /**
     * Every bind reads this for the whole adapter: true labels each button with viewProfileLabel,
     * false with bookLabel. A change shows only on rows that are bound again.
     */
    var isAvailable = false
    override fun getItemCount(): Int {
        return therapists.size
    }
    /**
     * Each bind overwrites this with that row's badge drawable, so afterwards it refers only to
     * the last row bound.
     */
    var badgeBackground: GradientDrawable? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TherapistViewHolder {
        // The false argument leaves the row detached, because RecyclerView adds it to the parent
        // itself.
        val view = ConstantMappers.inflate(parent, R.layout.item_therapist, parent, false, "inflate(...)")
        return TherapistViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: TherapistViewHolder,
        position: Int
    ) {
        val therapist = therapists[position]
        val context = holder.itemView.context
        // Loads the avatar URL cropped to a circle, with ImageSignature given the two initials.
        // first() needs both names to be non-empty. For example, a first name starting with M and
        // a last name starting with K give "MK".
        Glide.with(context)
            .load(therapist.getAvatarUrl())
            .apply(RequestOptions.circleCropTransform())
            .transform(ImageSignature(context,"${therapist.getFirstName().first()}${therapist.getLastName().first()}"))
            .into(holder.avatar)
        // Passes first and last name with the "%s %s" pattern, so the two are separated by one
        // space.
        holder.nameText.text = ConstantMappers.formatArgs(arrayOf<Any?>(therapist.getFirstName(), therapist.getLastName()), 2, "%s %s", "format(...)")
        holder.specialtyText.text = ListUtils2.join(therapist.getSpecialties())
        holder.ratingBar.rating = therapist.getRating()
        // The same rating drives the stars and a one-decimal label, so 4.0 gives "4.0".
        holder.ratingText.text = ConstantMappers.formatArgs(arrayOf<Any?>(therapist.getRating()), 1, "%.1f", "format(...)")
        // Setting the resource again before mutate gives this row its own drawable state, so the
        // color set below does not change other badges built from bg_card. The cast requires
        // bg_card to be a GradientDrawable.
        holder.statusBadge.setBackgroundResource(R.drawable.bg_card)
        badgeBackground = (holder.statusBadge.background.mutate() as GradientDrawable)
        holder.descriptionText.text = therapist.getDescription()
        // The years are passed between "(" and ")" to concatIntSuffix.
        holder.experienceText.text = ConstantMappers.concatIntSuffix("(", therapist.getExperienceYears(), ")")
        // Busy takes priority: a therapist flagged both busy and available gets the busy color and
        // label. Only when neither flag is set does the row show offline.
        if (therapist.isBusy())  {
            badgeBackground?.setColor(holder.busyColor)
            holder.statusBadge.text = holder.busyLabel
        }
        else if (therapist.isAvailable()){
            badgeBackground?.setColor(holder.availableColor)
            holder.statusBadge.text = holder.availableLabel
        }
        else {
            badgeBackground?.setColor(holder.offlineColor)
            holder.statusBadge.text = holder.offlineLabel
        }
        val discountPercent = therapist.getDiscountPercent()
        // Visibility is set in both branches because recycled holders may still show the previous
        // row's badge.
        if (discountPercent != null){
            holder.discountText.text = String.format(holder.discountFormat, discountPercent)
            holder.discountText.isVisible = true
        }
        else {
            holder.discountText.isVisible = false
        }
        val fullPrice = therapist.getSessionPrice()
        // Without a session price the price line is hidden. Without a discounted price only
        // sessionPriceFormat and the full price are used. With one, sessionPriceDiscountFormat
        // gets the full and discounted prices in that order.
        if (fullPrice != null) {
            val discountedPrice = therapist.getDiscountedPrice()
            val text : SpannableString = if (discountedPrice == null) SpannableString(String.format(holder.sessionPriceFormat, fullPrice)) else {
                SpannableString(String.format(holder.sessionPriceDiscountFormat, fullPrice, discountedPrice))
            }
            if (discountedPrice != null) {
                // Strike through the full price next to the discounted one
                val fullPriceText = ConstantMappers.formatArgs(arrayOf<Any?>(fullPrice), 1, "$%.2f", "format(...)")
                // The span range comes from searching the finished text for the full price in
                // "$%.2f" form. A price of 50.0 gives "$50.00", so if the text starts with it,
                // start is 0 and end is 6. The price format strings must therefore show the full
                // price in that same form.
                val start = text.indexOf(fullPriceText)
                val end = start + fullPriceText.length
                text.setSpan(ForegroundColorSpan(holder.discountColor), start, end,0)
                text.setSpan(StrikethroughSpan(), start, end,0)
            }
            holder.sessionPriceText.text = text
            holder.sessionPriceText.isVisible = true
        }
        else {
            holder.sessionPriceText.isVisible = false
        }
        holder.bookButton.setText(if (isAvailable){
            holder.viewProfileLabel
        }
        else {
            holder.bookLabel
        })
    }
    /**
     * An inner class, so its listeners can be given the enclosing adapter. Every lookup, color and
     * string is resolved once per holder here, not on each bind.
     */
    inner class TherapistViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val avatar : ImageView = view.findViewById(R.id.spamAdvisor)
        val nameText : TextView = view.findViewById(R.id.priceLabel)
        val specialtyText : TextView = view.findViewById(R.id.specialtyText)
        val descriptionText : TextView = view.findViewById(R.id.readingText)
        /**
         * This TextView receives both the colored background and the status text on every bind.
         */
        val statusBadge : TextView = view.findViewById(R.id.specialtyTitle)
        val experienceText : TextView = view.findViewById(R.id.expertLabel)
        val ratingText : TextView = view.findViewById(R.id.nudgeString)
        val ratingBar : RatingBar = view.findViewById(R.id.ratingBar)
        val bookButton : MaterialButton = view.findViewById(R.id.bookButton)
        val sessionPriceText : TextView = view.findViewById(R.id.sessionPriceText)
        val discountText : TextView = view.findViewById(R.id.discountBadge)
        val availableColor = ContextCompat.getColor(view.context, R.color.colorSecondary)
        val busyColor = ContextCompat.getColor(view.context, R.color.colorError)
        val offlineColor = ContextCompat.getColor(view.context, R.color.colorOnSurfaceVariant)
        val discountColor = ContextCompat.getColor(view.context, R.color.colorAccent)
        val availableLabel = BundleHelpers.getViewString(view, R.string.status_available, "getString(...)")
        val busyLabel = BundleHelpers.getViewString(view, R.string.status_busy, "getString(...)")
        val offlineLabel = BundleHelpers.getViewString(view, R.string.status_offline, "getString(...)")
        val sessionPriceFormat = BundleHelpers.getViewString(view, R.string.session_price_format, "getString(...)")
        val sessionPriceDiscountFormat = BundleHelpers.getViewString(view, R.string.session_price_discount_format, "getString(...)")
        val discountFormat = BundleHelpers.getViewString(view, R.string.discount_percent_format, "getString(...)")
        val bookLabel = BundleHelpers.getViewString(view, R.string.book_now, "getString(...)")
        val viewProfileLabel = BundleHelpers.getViewString(view, R.string.view_profile, "getString(...)")
        init {
            // Button clicks and whole-row clicks go to two different listener classes. Each is
            // given this holder, a type number and the adapter.
            bookButton.setOnClickListener(ViewActionClickListener(this, 6, this@TherapistAdapter))
            view.setOnClickListener(ActionClickListener(this, 8, this@TherapistAdapter))
            // Rounded shape background for the discount badge
            val shapeBuilder = ShapeAppearanceModel().toBuilder()
            shapeBuilder.setAllCorners(RoundedCornerTreatment())
            // This float size is in pixels, so the rounding looks different at different screen
            // densities.
            shapeBuilder.setAllCornerSizes(30f)
            val shapeModel = shapeBuilder.build()
            // Replaces any background that the layout gave discountBadge.
            ViewCompat.setBackground(discountText, MaterialShapeDrawable(shapeModel))
        }
    }

    // The rows and the row callback under the names the shared click dispatcher uses.
    val items get() = therapists

    var onItemClick
        get() = onTherapistSelected
        set(value) { onTherapistSelected = value }
}
