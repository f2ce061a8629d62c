/*
 * Binds a list of Therapist items to card views in a RecyclerView. Callers fill the public
 * therapists list; getItemCount reads its size, and onBindViewHolder reads the item at each
 * position. Binding fills the avatar, name, rating, status badge, prices and book button label.
 * Each TherapistViewHolder looks up its views, colors and format strings once, when it is created,
 * so binding only formats and assigns. The selected flag is adapter-wide state read on every bind,
 * and taps on the card and its button go to listener objects built with the holder and this
 * adapter.
 */
package app.therapist

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.RoundedCornerTreatment
import app.booking.sheet.ActionClickListener
import app.chat.ViewActionClickListener
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.list.ListUtils2
import app.image.ImageOptions
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.views.InitialsTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.button.MaterialButton
import extensions.BottomSheetUtils
import app.helpers.ConstantMappers
import app.tasks.BundleHelpers.Companion.getViewString
import net.zennorel.R
import therapist.Therapist

class TherapistAdapter(
    therapistCallback: TherapistCallback,
    fullWidth: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept for click handling; listener returns this same object.
     */
    val callback: TherapistCallback
    /**
     * When true, cards fill the parent's width; otherwise the holder gives each card a fixed width
     * of 312 dp.
     */
    val fullWidth: Boolean
    /**
     * Backing data, changed by callers. Because nothing here calls notify methods, the list only
     * shows changes after the adapter is told about them.
     */
    val therapists = ArrayList<Therapist>()
    /**
     * A single flag for the whole adapter, not per item; while it is true, every card's button
     * shows the selected label.
     */
    var selected = false
    /**
     * Holds the badge drawable of the card bound most recently, and each bind overwrites it.
     */
    var background: GradientDrawable? = null

    init {
        this.callback = therapistCallback
        this.fullWidth = fullWidth
    }

    override fun getItemCount(): Int {
        return therapists.size
    }

    /**
     * Every item uses the same card layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ConstantMappers.inflateView(parent, R.layout.item_therapist_card, parent, false, "inflate(...)")
        return TherapistViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates TherapistViewHolder.
        val viewHolder = holder as TherapistViewHolder

        // The avatar transform below takes the first character of each name, so an empty first or
        // last name makes first() throw.
        val therapist = therapists[position]

        // Avatar image with a drawable built from the initials of the therapist's names
        (Glide.with(viewHolder.itemView.context)
            .load(therapist.avatarUrl())
            .apply(ImageOptions.defaultOptions())
            .transform(InitialsTransformation(
                viewHolder.itemView.context,
                ""
                        + therapist.firstName.first()
                        + therapist.lastName.first()
            )) as RequestBuilder<*>)
            .into(viewHolder.avatar)

        // Joins the first and last name with one space between them.
        viewHolder.name.text = ConstantMappers.formatArgs(
            arrayOf<Any>(therapist.firstName, therapist.lastName),
            2,
            "%s %s",
            "format(...)"
        )

        viewHolder.bio.text = therapist.bio()

        // The same rating feeds both the bar and the text; "%.1f" rounds it to one decimal place,
        // so 4.67 shows as 4.7.
        viewHolder.ratingBar.rating = therapist.rating()
        viewHolder.ratingValue.text = ConstantMappers.formatArgs(
            arrayOf<Any>(therapist.rating()),
            1,
            "%.1f",
            "format(...)"
        )

        val statusBadge = viewHolder.statusBadge
        // The resource is set again on every bind, so each card gets a fresh drawable. mutate()
        // keeps the color change on this badge, so other badges that share the drawable's state
        // are not recolored.
        statusBadge.setBackgroundResource(R.drawable.bg_status_badge)
        background = statusBadge.background.mutate() as GradientDrawable

        viewHolder.title.text = therapist.title()
        viewHolder.reviewCount.text = ConstantMappers.concatIntSuffix("(", therapist.reviewCount(), ")")

        // Busy is checked first, so a therapist reported as both busy and online shows as busy. A
        // therapist who is neither busy nor online shows as offline.
        when {
            therapist.isBusy() -> {
                background?.setColor(viewHolder.busyColor)
                statusBadge.text = viewHolder.busyText
            }
            therapist.isOnline() -> {
                background?.setColor(viewHolder.onlineColor)
                statusBadge.text = viewHolder.onlineText
            }
            else -> {
                background?.setColor(viewHolder.offlineColor)
                statusBadge.text = viewHolder.offlineText
            }
        }

        val discountPercent = therapist.discountPercent()
        val discountPriceView = viewHolder.discountPrice

        // A null percent means no discount and hides the label. Otherwise the percent fills the
        // holder's discount format.
        if (discountPercent != null) {
            val discountText = java.lang.String.format(viewHolder.discountFormat, discountPercent)
            discountPriceView.text = discountText
            discountPriceView.setVisibility(View.VISIBLE)
        } else {
            discountPriceView.setVisibility(View.GONE)
        }

        val sessionPriceView = viewHolder.sessionPrice

        // With no session price, the whole price line is hidden. The discount price is only read
        // when a session price exists.
        val sessionPrice = therapist.sessionPrice()
        when {
            sessionPrice != null -> {
                val discountPrice = therapist.discountPrice()
                var priceText: String?
                var spannable: SpannableString
                // Without a discount, the single format takes the session price alone. With one,
                // the discounted format takes the session price, then the discount price.
                if (discountPrice == null) {
                    priceText = java.lang.String.format(viewHolder.singlePriceFormat, sessionPrice)
                    spannable = SpannableString(priceText)
                } else {
                    priceText = java.lang.String.format(viewHolder.discountedPriceFormat, sessionPrice, discountPrice)
                    spannable = SpannableString(priceText)
                }

                // Strike through the original price when a discounted price is shown
                if (discountPrice != null) {
                    // Rebuilds the original price the way it must appear inside priceText, so 80.0
                    // becomes "$80.00". The resource format has to render the session price in
                    // exactly this form; otherwise indexOf returns -1 and setSpan rejects the
                    // negative start.
                    val priceTextOriginal = ConstantMappers.formatArgs(
                        arrayOf<Any>(sessionPrice as Any),
                        1,
                        "\$%.2f",
                        "format(...)"
                    )
                    // indexOf finds the first occurrence, so the spans cover the first place the
                    // original price appears; "$80.00" found at 0 gives an end of 6.
                    val start = spannable.indexOf(priceTextOriginal)
                    val end = start + priceTextOriginal.length
                    val colorSpan = ForegroundColorSpan(viewHolder.discountColor)
                    spannable.setSpan(colorSpan, start, end, 0)
                    spannable.setSpan(StrikethroughSpan(), start, end, 0)
                }

                sessionPriceView.text = spannable
                sessionPriceView.setVisibility(View.VISIBLE)
            }
            else -> {
                sessionPriceView.setVisibility(View.GONE)
            }
        }

        // The adapter-wide flag decides the label, so every card shows the same text.
        val bookText = if (selected) viewHolder.selectedLabel else viewHolder.unselectedLabel
        viewHolder.bookButton.setText(bookText)
    }

    /**
     * Implemented by the host to receive card events. onTherapistClick forwards to
     * onTherapistClicked by default, so an implementer only needs to supply the latter.
     */
    interface TherapistCallback {
        fun onTherapistClicked(therapist: Therapist)
        fun onTherapistSelected(therapistUuid: String, selected: Boolean, isPledgeRequired: Boolean)
        // The name the book button's click dispatcher calls.
        fun onTherapistClick(therapist: Therapist) = onTherapistClicked(therapist)
    }

    /**
     * The holder is an inner class so its init can read fullWidth and pass the adapter to the
     * click listeners.
     */
    inner class TherapistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar: ImageView
        val name: TextView
        val bio: TextView
        val title: TextView
        val statusBadge: TextView
        val reviewCount: TextView
        val ratingValue: TextView
        val ratingBar: RatingBar
        val bookButton: MaterialButton
        val sessionPrice: TextView
        val discountPrice: TextView

        /**
         * Colors and strings are resolved once per holder and reused each time that holder is
         * bound.
         */
        val onlineColor: Int
        val busyColor: Int
        val offlineColor: Int
        val discountColor: Int

        val onlineText: String
        val busyText: String
        val offlineText: String
        /**
         * Format arguments as used in binding: singlePriceFormat takes the session price,
         * discountedPriceFormat takes the session price then the discount price, and
         * discountFormat takes the percent.
         */
        val singlePriceFormat: String
        val discountedPriceFormat: String
        val discountFormat: String
        val unselectedLabel: String
        val selectedLabel: String

        init {
            avatar = itemView.findViewById(R.id.avatarImage)
            name = itemView.findViewById(R.id.nameText)
            bio = itemView.findViewById(R.id.bioText)
            title = itemView.findViewById(R.id.titleText)
            statusBadge = itemView.findViewById(R.id.statusBadgeText)
            reviewCount = itemView.findViewById(R.id.reviewCount)
            ratingValue = itemView.findViewById(R.id.ratingValue)
            ratingBar = itemView.findViewById(R.id.ratingBar)
            bookButton = itemView.findViewById(R.id.bookButton)
            sessionPrice = itemView.findViewById(R.id.sessionPrice)
            discountPrice = itemView.findViewById(R.id.discountPrice)

            onlineColor = ContextCompat.getColor(itemView.context, R.color.therapist_online)
            busyColor = ContextCompat.getColor(itemView.context, R.color.therapist_busy)
            offlineColor = ContextCompat.getColor(itemView.context, R.color.therapist_offline)
            discountColor = ContextCompat.getColor(itemView.context, R.color.booking_accent)

            onlineText = getViewString(itemView, R.string.chat_status_online, "getString(...)")
            busyText = getViewString(itemView, R.string.chat_status_busy, "getString(...)")
            offlineText = getViewString(itemView, R.string.chat_status_offline, "getString(...)")

            singlePriceFormat = getViewString(itemView, R.string.holder_session_price, "getString(...)")

            discountedPriceFormat = getViewString(itemView, R.string.holder_session_price_discount, "getString(...)")

            discountFormat = getViewString(itemView, R.string.holder_discount_percent, "getString(...)")
            unselectedLabel = getViewString(itemView, R.string.label_choose, "getString(...)")
            selectedLabel = getViewString(itemView, R.string.label_selected, "getString(...)")

            // -1 is MATCH_PARENT; the other branch converts 312 dp to pixels for a fixed card
            // width.
            itemView.layoutParams.width = if (fullWidth) -1 else BottomSheetUtils.dpToPx(312)
            // The button and the whole card get separate listeners, each built from this holder
            // and the adapter.
            bookButton.setOnClickListener(ViewActionClickListener(this, 9, this@TherapistAdapter))
            itemView.setOnClickListener(ActionClickListener(this, 10, this@TherapistAdapter))

            // Rounded background for the discount label
            val shapeBuilder = ShapeAppearanceModel().toBuilder()
            shapeBuilder.setAllCorners(RoundedCornerTreatment())
            // setAllCornerSizes takes its float in pixels, so the corners stay 30 px whatever the
            // screen density.
            shapeBuilder.setAllCornerSizes(30f)

            val shapeDrawable = MaterialShapeDrawable(shapeBuilder.build())
            // Replaces whatever background the layout gave the discount label.
            ViewCompat.setBackground(discountPrice, shapeDrawable)
        }

    }

    /**
     * Another name for callback.
     */
    val listener: TherapistCallback get() = callback

    // The card's title line: the therapist's specializations, as on the therapists tab's card.
    private fun Therapist.title() = ListUtils2.join(specializations)
}
