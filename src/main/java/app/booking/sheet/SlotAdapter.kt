/*
 * Renders one row per booking day: a date header, with a bold today or tomorrow label when it
 * applies, and a ChipGroup filled with the chip views each BookingDay already holds. The host
 * fills days, sets onDayClicked and calls updateDay (or its aliases) to redraw one day matched by
 * date. Chip check changes go to a ChipCheckedListener built from this adapter and the holder.
 */
package app.booking.sheet

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.di.ServiceLocator
import net.zennorel.App
import net.zennorel.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class SlotAdapter :
    RecyclerView.Adapter<SlotAdapter.DayViewHolder>() {

    val days = ArrayList<BookingDay>()
    var onDayClicked: ((LocalDate, Int) -> Unit)? = null
    var selectedChip: Chip? = null

    fun updateDay(bookingDay: BookingDay) {
        // Days are matched by date, not identity, and the list itself is left unchanged, so the
        // row rebinds from whatever object days holds at that index. indexOfFirst gives -1 for an
        // unknown date, which equals NO_POSITION, so that case does nothing.
        val index = days.indexOfFirst { it.date == bookingDay.date }
        if (index != RecyclerView.NO_POSITION) notifyItemChanged(index)
    }

    override fun getItemCount(): Int = days.size

    override fun getItemId(position: Int): Long =
        days[position].date.toEpochDay()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : DayViewHolder =
            DayViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_booking_day, parent, false)
            )

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(days[position])
    }

    inner class DayViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val todayLabel: String = itemView.context.getString(R.string.today_label)
        val tomorrowLabel: String = itemView.context.getString(
            R.string.tomorrow_label
        )
        val dateText: TextView =
            itemView.findViewById(R.id.text_day_header)
        val chipContainer: ChipGroup =
            itemView.findViewById(R.id.hour_chip_container)

        /**
         * Built on first bind, so the locale is read from the language repository then and kept
         * for this holder's lifetime; the application context must be App or the cast throws.
         */
        val dateFormatter by lazy {
            DateTimeFormatter.ofPattern(
                "dd MMMM",
                itemView.context.applicationContext.let { ctx ->
                    ServiceLocator.getLanguageRepository(ctx as App).currentLocale
                }
            )
        }

        val changeListener = ChipCheckedListener(this@SlotAdapter, this)

        fun bind(item: BookingDay) {
            val formattedDate = item.date.format(dateFormatter)
            // Read on every bind from the system clock and zone, so a row rebound after midnight
            // moves its today/tomorrow label.
            val today = LocalDate.now()

            val dateText = when {
                item.date.isEqual(today) -> {
                    val prefix = "$todayLabel, $formattedDate"
                    SpannableStringBuilder(prefix).apply {
                        // The span ends at label length + 1 so the comma is bold too: a
                        // 5-character label covers indices 0 to 6, leaving the space and the date
                        // plain.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            todayLabel.length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                item.date.isEqual(today.plusDays(1)) -> {
                    val prefix = "$tomorrowLabel, $formattedDate"
                    SpannableStringBuilder(prefix).apply {
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            tomorrowLabel.length + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                else -> SpannableStringBuilder(formattedDate)
            }

            this.dateText.text = dateText

            chipContainer.run {
                // Drops chips left from the day this recycled holder showed before.
                removeAllViews()
                // A View can have only one parent and addView throws if a chip is still attached,
                // for example to another holder that showed this day earlier, so each chip is
                // detached first.
                item.slots.forEach { chip ->
                    chip.parent?.let { (it as ViewGroup).removeView(chip) }
                    // Reset on every bind so a chip shown earlier by another holder reports to
                    // this holder's listener.
                    chip.setOnCheckedChangeListener(changeListener)
                    addView(chip)
                }
            }
        }

    }

    // The day rows and the chip callback under the names the sheet's helpers use.
    val items get() = days

    fun refreshDay(bookingDay: BookingDay) = updateDay(bookingDay)

    var onSelectionChanged
        get() = onDayClicked
        set(value) { onDayClicked = value }

}
