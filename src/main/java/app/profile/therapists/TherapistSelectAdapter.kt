/*
 * Adapter for a selectable language list. Each row shows the language name, and a check image on a
 * lighter background when that language's isSelected flag is set. Selection state lives on the
 * Language objects, and getSelectedItems collects the flagged ones. Row clicks go to a
 * MultiActionClickListener built from the holder, the value 10 and this adapter, which exposes the
 * same list as arrayList.
 */
package app.profile.therapists

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.MultiActionClickListener
import app.model.Language
import net.zennorel.R
import java.util.ArrayList

class TherapistSelectAdapter :
    RecyclerView.Adapter<TherapistSelectAdapter.SelectableViewHolder>() {

    /**
     * Mutable backing list; a change redraws rows only after a notify call.
     */
    val items = ArrayList<Language>()
    var onItemSelected: ((Language) -> Unit)? = null
    var selectedPosition: Int = -1

    /**
     * Returns a new ArrayList, in list order, of the items whose isSelected is true; it is empty
     * when none are.
     */
    fun getSelectedItems(): ArrayList<Language> {
        return items.filterTo(ArrayList()) { it.isSelected }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        return SelectableViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.therapist_language_filter_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        val language = items[position]
        holder.titleText.text = language.name

        val isSelected = language.isSelected
        holder.imageView.apply {
            if (isSelected) {
                setImageDrawable(holder.selectedDrawable)
                setBackgroundColor(holder.selectedColor)
            } else {
                // Clearing the image and resetting the background are needed because a recycled
                // holder may still show a previously selected row.
                setImageDrawable(null)
                setBackgroundColor(holder.unselectedColor)
            }
        }
    }

    inner class SelectableViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.title_text)
        val imageView: ImageView = itemView.findViewById(R.id.image)

        /**
         * The drawable and both colors are resolved once per holder, not on each bind.
         */
        val selectedDrawable: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.done)
        val unselectedColor: Int = ContextCompat.getColor(itemView.context, R.color.white10)
        val selectedColor: Int = ContextCompat.getColor(itemView.context, R.color.white20)

        init {
            // Installed once, when the holder is created, so binding never replaces it.
            itemView.setOnClickListener(
                MultiActionClickListener(
                    this,
                    10,
                    this@TherapistSelectAdapter
                )
            )
        }
    }

    // The name the click dispatcher reads the list under.
    val arrayList: ArrayList<Language> get() = items
}
