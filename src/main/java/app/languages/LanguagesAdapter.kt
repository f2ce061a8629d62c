/*
 * Shows a list of LanguageData in a RecyclerView, one TextView row per item, with its displayName
 * and a check drawable when isSelected is set. The owner fills the public languages list and must
 * call a notify method itself. A row click goes through the view holder, which looks up the item
 * at the holder's current position and passes it to onLanguageSelected.
 */
package app.languages

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.language.LanguageData
import net.zennorel.R

internal class LanguagesAdapter : RecyclerView.Adapter<LanguagesAdapter.LanguageViewHolder>() {

    /**
     * Null until the owner sets it, and clicks do nothing while it is null.
     */
    var onLanguageSelected: ((LanguageData) -> Unit)? = null

    /**
     * Indexed directly by position, so it must match what the adapter was last notified about.
     */
    val languages = ArrayList<LanguageData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val country = languages[position]

        with(holder.label) {
            text = country.displayName

            // Null must be passed for unselected rows because holders are recycled, and a reused
            // row would otherwise keep an earlier item's check icon.
            val icon = if (country.isSelected) {
                holder.checkIcon
            } else {
                null
            }

            // The icon goes in the right slot, sized to its intrinsic bounds; the other slots are
            // cleared.
            setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        }
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The item_language layout root must be a TextView, or this cast throws.
         */
        val label: TextView = itemView as TextView

        /**
         * Loaded once per holder and reused on every bind; it is null if the resource cannot be
         * loaded.
         */
        val checkIcon: Drawable? =
            ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_selected)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // The position is NO_POSITION while the holder is removed or a layout update is
                // pending, and such clicks are dropped so the list is never read at -1.
                if (position != RecyclerView.NO_POSITION) {
                    onLanguageSelected?.invoke(languages[position])
                }
            }
        }
    }

}
