/*
 * Binds a list of Dream objects to RecyclerView rows, each showing an optional image loaded with
 * Glide, the dream text, its interpretation and a day-and-month date. Callers fill dreams and
 * assign the click callbacks. Each row's buttons look up the dream at the holder's current
 * position and pass it to the matching callback, doing nothing when that callback is unset. The
 * adapter makes no notify calls of its own, so changes to the list show only once the caller
 * notifies it.
 */
package garrodex.calendar

import net.zennorel.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import dream.api.Dream
import java.time.format.DateTimeFormatter

class DreamListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * "d MMMM" prints the day number and the full month name in the default locale, for
         * example 5 March.
         */
        private val DAY_FORMATTER = DateTimeFormatter.ofPattern("d MMMM")
    }

    /**
     * Read both when binding and when a click arrives; it is public and mutable, so callers change
     * it in place.
     */
    val dreams = mutableListOf<Dream>()

    var onItemClick: ((Dream) -> Unit)? = null
    var onInterpretClick: ((Dream) -> Unit)? = null
    var onShareClick: ((Dream) -> Unit)? = null
    var onFavoriteClick: ((Dream) -> Unit)? = null
    var onDeleteClick: ((Dream) -> Unit)? = null

    override fun getItemCount(): Int = dreams.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns a DreamViewHolder for every view type.
        val dreamHolder = holder as DreamViewHolder
        val item = dreams[position]
        dreamHolder.apply {
            // Показываем картинку если есть imageUrl
            val url = item.interpretation.getImageUrl()
            // Rows are recycled, so rows without a URL hide the image view explicitly; otherwise a
            // previous dream's picture could stay visible.
            if (!url.isNullOrEmpty()) {
                // Loads the image at 512 by 512 pixels, showing the placeholder until it arrives.
                Glide.with(itemView.context)
                    .load(url)
                    .placeholder(R.drawable.dream_placeholder)
                    .override(512, 512)
                    .into(imageDream)
                imageDream.visibility = View.VISIBLE
            } else {
                imageDream.visibility = View.GONE
            }

            titleText.text = item.dream
            summaryText.text = item.interpretation.getInterpretation()
            dateText.text = item.date.format(DAY_FORMATTER)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_dream, parent, false)
        return DreamViewHolder(itemView)
    }

    inner class DreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageDream: ImageView = itemView.findViewById(R.id.tvDreamImage)
        val titleText: TextView = itemView.findViewById(R.id.tvDreamTitle)
        val summaryText: TextView = itemView.findViewById(R.id.tvDreamSummary)
        val dateText: TextView = itemView.findViewById(R.id.tvDreamDate)

        init {
            val analyzeButton: Button = itemView.findViewById(R.id.btnAnalyzeDream)
            itemView.setOnClickListener {
                // adapterPosition is read at click time rather than bind time, so the handler
                // follows the row after moves; getOrNull drops clicks when it is NO_POSITION (-1)
                // or past the list's end.
                dreams.getOrNull(adapterPosition)?.let { onItemClick?.invoke(it) }
            }
            itemView.findViewById<View>(R.id.ivShare).setOnClickListener {
                dreams.getOrNull(adapterPosition)?.let { onShareClick?.invoke(it) }
            }
            itemView.findViewById<View>(R.id.ivFavourite).setOnClickListener {
                dreams.getOrNull(adapterPosition)?.let { onFavoriteClick?.invoke(it) }
            }
            itemView.findViewById<View>(R.id.ivDelete).setOnClickListener {
                dreams.getOrNull(adapterPosition)?.let { onDeleteClick?.invoke(it) }
            }
            analyzeButton.setOnClickListener {
                dreams.getOrNull(adapterPosition)?.let { onInterpretClick?.invoke(it) }
            }
        }
    }

    // The name the click dispatchers read the list under.
    val items: List<Dream> get() = dreams
}
