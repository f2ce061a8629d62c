/*
 * Binds each OccupiedSlot to a card showing the weekday in the app's locale, the day of month, an
 * HH:mm start and end range, the owner's photo circle-cropped by Glide, and a string resource
 * filled with the owner's first name. The host replaces slots and notifies the adapter itself. A
 * tap on a row's cancel button passes that row's slot to onSlotClick.
 */
package app.booking.sheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.booking.OccupiedSlot
import app.booking.SlotStatus
import app.di.ServiceLocator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import net.zennorel.App
import net.zennorel.R
import java.time.format.DateTimeFormatter
import java.util.Locale

class TimeSlotAdapter : RecyclerView.Adapter<TimeSlotAdapter.SlotViewHolder>() {

    var onSlotClick: ((OccupiedSlot) -> Unit)? = null

    inner class SlotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val weekday: TextView = itemView.findViewById(R.id.text_weekday)
        val dayOfMonth: TextView = itemView.findViewById(R.id.text_day_of_month)
        val timeRange: TextView = itemView.findViewById(R.id.text_time_range)
        val photoView: ImageView = itemView.findViewById(R.id.image_photo)
        val spotsLabel: TextView = itemView.findViewById(R.id.text_spots)
        val cancelButton: ImageView =
            itemView.findViewById(R.id.cancel_button)

        val dateFormat: String =
            itemView.context.getString(R.string.stats_slot_hosted)

        val weekdayFormatter by lazy {
            DateTimeFormatter.ofPattern("E",
                itemView.context.applicationContext.let { ctx ->
                    ServiceLocator.getLanguageRepository(ctx as App).currentLocale
                }
            )
        }

        init {
            // Set once per holder and reads adapterPosition at click time, so it stays correct
            // after rebinding; NO_POSITION, as while the row is being removed, is ignored.
            cancelButton.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) onSlotClick?.invoke(slots[position])
            }
        }
    }

    var slots = mutableListOf<OccupiedSlot>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder =
        SlotViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_stats, parent, false)
        )

    override fun getItemCount(): Int {
        return slots.size
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val slot = slots[position]
        holder.run {
            weekday.text = weekdayFormatter.format(slot.startDateTime)
            dayOfMonth.text = slot.startDateTime.dayOfMonth.toString()
            // Start and end are formatted only as times, so 09:05 to 10:30 gives "09:05 - 10:30"
            // and the end date is not shown.
            timeRange.text = String.format(
                "%s - %s",
                TIME_FORMAT.format(slot.startDateTime.toLocalTime()),
                TIME_FORMAT.format(slot.endDateTime.toLocalTime())
            )
            // Both values are set in either branch on every bind, so a recycled holder never keeps
            // a canceled row's dimming or hidden button.
            itemView.alpha = if (slot.status == SlotStatus.CANCELED) 0.2f else 1f
            cancelButton.visibility = if (slot.status == SlotStatus.CANCELED) View.GONE else View.VISIBLE
            Glide.with(holder.itemView.context)
                .load(slot.ownerImageUrl)
                .apply(
                    RequestOptions.circleCropTransform()
                )
                .into(holder.photoView)
            // The resource text is the format pattern and ownerFirstname its only argument.
            spotsLabel.text =
                dateFormat.format(slot.ownerFirstname)
        }
    }

    companion object {
        /**
         * Locale.US keeps the hour digits fixed whatever the app language, unlike the weekday
         * formatter.
         */
        private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
    }

}
