/*
 * A RecyclerView adapter for three kinds of row: therapist cards in TherapistViewHolder, and the
 * two horizontal sections in Holder, which keeps its inner adapter across rebinds. Binding also
 * drives paging and reporting: the last row asks for more while isLastPage is false, and every
 * bound row goes to onItemShown. Section offsets go into scrollStates through rebind and come back
 * on bind, keyed by adapter position. Clicks reach TherapistListener, some through the click
 * dispatchers, which read datas and actionListener.
 */
package app.profile.therapists

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ViewClickListener
import app.click.ClickActionDispatcher
import app.therapist.TherapistAdapter
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import net.zennorel.R
import therapist.Therapist

/**
 * The therapists tab's list: one card per therapist, with the therapists of the day and the new
 * therapists as horizontal sections between them. scrollStates holds the horizontal offset of each
 * section by its position, so it survives rebinding and is saved with the screen.
 */
class NavigationHolder(
    val scrollStates: MutableMap<Int, Parcelable>,
    val listener: TherapistListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions in this list key scrollStates, so inserting or removing items moves saved offsets
     * onto other rows.
     */
    val items = ArrayList<TherapistListItem>()
    /**
     * Switches every card's button text between label_selected and label_choose; a change shows
     * only after a rebind.
     */
    var paymentRequired = false
    /**
     * While false, binding the last row asks the listener for the next page.
     */
    var isLastPage = true
    var onItemClick: ((TherapistListItem) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    /**
     * The when is exhaustive without else, so a new TherapistListItem subtype must get a view type
     * here.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is TherapistItem -> TYPE_THERAPIST
        is TherapistsOfTheDayItem -> TYPE_DAY_THERAPISTS
        is NewTherapistsItem -> TYPE_NEW_THERAPISTS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both section kinds share one layout and Holder; only TYPE_THERAPIST gets a card.
        return if (viewType == TYPE_THERAPIST) {
            TherapistViewHolder(inflater.inflate(R.layout.item_therapist_card, parent, false))
        } else {
            Holder(inflater.inflate(R.layout.item_therapist_section, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is TherapistItem -> (holder as TherapistViewHolder).bind(item.therapist)
            is TherapistsOfTheDayItem -> (holder as Holder).bind(item)
            is NewTherapistsItem -> (holder as Holder).bind(item)
        }
        // A section comes back at the offset it was left at, a recycled one otherwise at its start.
        if (holder is Holder) {
            // A saved offset is restored only when the section is bound again at the same position
            // it was saved under.
            val state = scrollStates[position]
            if (state != null) holder.layoutManager().onRestoreInstanceState(state) else holder.layoutManager().scrollToPosition(0)
        }
        // Fires on each bind of the last row while isLastPage is false, rebinds included, so the
        // listener can receive repeated calls before the next page is added.
        if (!isLastPage && position == items.size - 1) {
            listener.onLoadMore()
        }
        // Called for every kind of row, after binding and after any load request.
        listener.onItemShown(position)
    }

    /**
     * Stores the horizontal offset of a section into scrollStates; other holders have none.
     */
    fun rebind(holder: RecyclerView.ViewHolder) {
        // bindingAdapterPosition is NO_POSITION once the holder no longer matches the data, and
        // then nothing is saved.
        val position = holder.bindingAdapterPosition
        if (holder is Holder && position != RecyclerView.NO_POSITION) {
            // A null saved state leaves any older entry for that position in place.
            holder.layoutManager().onSaveInstanceState()?.let { scrollStates[position] = it }
        }
    }

    /**
     * The default methods forward the names the dispatchers use to the core callbacks.
     */
    interface TherapistListener {
        fun onTherapistClicked(therapist: Therapist)
        fun onScrollStateChanged(state: Int)
        fun onLoadRequested()
        fun onLoadMore()
        fun onTherapistAction(therapistUuid: String, purchase: Boolean, charge: Boolean)
        fun onItemShown(position: Int)

        // The names the click dispatchers call.
        fun onTherapistSelected(therapist: Therapist) = onTherapistClicked(therapist)
        /**
         * Forwards by position: isOnline becomes purchase and isInSession becomes charge.
         */
        fun onTherapistClick(therapistUuid: String, isOnline: Boolean, isInSession: Boolean) =
            onTherapistAction(therapistUuid, isOnline, isInSession)
        fun onAction() = onLoadRequested()
    }

    inner class TherapistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.avatarImage)
        val name: TextView = itemView.findViewById(R.id.nameText)
        val title: TextView = itemView.findViewById(R.id.titleText)
        val statusBadge: TextView = itemView.findViewById(R.id.statusBadgeText)
        val bio: TextView = itemView.findViewById(R.id.bioText)
        val ratingBar: RatingBar = itemView.findViewById(R.id.ratingBar)
        val ratingValue: TextView = itemView.findViewById(R.id.ratingValue)
        val reviewCount: TextView = itemView.findViewById(R.id.reviewCount)
        val bookButton: MaterialButton = itemView.findViewById(R.id.bookButton)

        /**
         * As on the other therapist cards, the button picks the therapist and the card opens them.
         */
        init {
            // A bookButton click goes to ViewClickListener with kind 11, holding this holder and
            // the adapter.
            bookButton.setOnClickListener(ViewClickListener(this, 11, this@NavigationHolder))
            itemView.setOnClickListener {
                // The position is read at click time because the holder may have been rebound;
                // NO_POSITION during a removal skips the click.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The cast holds because only TherapistItem rows get this holder.
                    val therapist = (items[position] as TherapistItem).therapist
                    listener.onTherapistAction(therapist.uuid, therapist.isOnline(), therapist.isBusy())
                }
            }
        }

        fun bind(therapist: Therapist) {
            Glide.with(itemView.context).load(therapist.imageUrl).placeholder(R.drawable.ic_avatar_placeholder)
                .circleCrop().into(avatar)
            name.text = "%s %s".format(therapist.firstName, therapist.lastName)
            title.text = therapist.specializations.joinToString(", ")
            // Busy wins over online, as on the other therapist cards.
            statusBadge.setText(
                when {
                    therapist.isBusy() -> R.string.status_busy
                    therapist.isOnline() -> R.string.status_online
                    else -> R.string.status_offline
                }
            )
            bio.text = therapist.about
            ratingBar.rating = therapist.rating
            // "%.1f" uses the default locale, so 4.5 may show as "4,5".
            ratingValue.text = "%.1f".format(therapist.rating)
            // A count of 12 shows as "(12)".
            reviewCount.text = "(" + therapist.reviewCount + ")"
            bookButton.setText(if (paymentRequired) R.string.label_selected else R.string.label_choose)
        }
    }

    /**
     * A section's title row; the list's spacing leaves it flush with the edges.
     */
    open inner class SectionHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.section_title)
    }

    /**
     * A section with its horizontal row of therapists.
     */
    inner class Holder(itemView: View) : SectionHeader(itemView) {
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.section_recycler)
        val seeAllText: TextView = itemView.findViewById(R.id.section_see_all)

        init {
            // The layout manager is set once here, and layoutManager() relies on that for its
            // non-null assertion.
            recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Section scrolling is reported with RecyclerView's SCROLL_STATE values.
                    listener.onScrollStateChanged(newState)
                }
            })
            seeAllText.setOnClickListener(ClickActionDispatcher(12, this@NavigationHolder))
        }

        fun recycler(): RecyclerView = recyclerView

        fun layoutManager(): RecyclerView.LayoutManager = recyclerView.layoutManager!!

        fun bind(item: TherapistsOfTheDayItem) {
            titleText.setText(R.string.therapists_of_the_day)
            seeAllText.visibility = View.GONE
            // A holder recycled from the other section kind holds the other adapter type; the safe
            // cast then yields null and a fresh adapter replaces it.
            val adapter = recyclerView.adapter as? TherapistsAdapter
                ?: TherapistsAdapter(listener).also { recyclerView.adapter = it }
            // The inner list is filled before onBindViewHolder restores its offset, so the
            // restored position has items to land on.
            adapter.therapists.clear()
            adapter.therapists.addAll(item.therapists)
            adapter.notifyDataSetChanged()
        }

        fun bind(item: NewTherapistsItem) {
            titleText.setText(R.string.home_new_therapists)
            seeAllText.visibility = View.VISIBLE
            val adapter = recyclerView.adapter as? TherapistAdapter
                ?: TherapistAdapter(object : TherapistAdapter.TherapistCallback {
                    override fun onTherapistClicked(therapist: Therapist) = listener.onTherapistClicked(therapist)
                    // selected maps to purchase and isPledgeRequired to charge, by position.
                    override fun onTherapistSelected(therapistUuid: String, selected: Boolean, isPledgeRequired: Boolean) =
                        listener.onTherapistAction(therapistUuid, selected, isPledgeRequired)
                }, false).also { recyclerView.adapter = it }
            // The item's paymentRequired sets this section's selection, not the adapter's own
            // paymentRequired flag.
            adapter.selected = item.paymentRequired
            adapter.therapists.clear()
            adapter.therapists.addAll(item.therapists)
            adapter.notifyDataSetChanged()
        }
    }

    // The name the therapist click dispatcher reads the list under.
    val datas: List<TherapistListItem> get() = items

    // The section's "see all" click reaches the listener under this name.
    val actionListener: TherapistListener get() = listener

    companion object {
        /**
         * View type numbers only need to differ; onCreateViewHolder checks only TYPE_THERAPIST.
         */
        private const val TYPE_THERAPIST = 0
        private const val TYPE_DAY_THERAPISTS = 1
        private const val TYPE_NEW_THERAPISTS = 2
    }
}
