/*
 * Binds PaymentSession packages to purchase cards. Each card's badge, stroke, colours and check
 * icon follow the item's isMostPopular and isSelected flags. Every row after the first also gets a
 * star icon that cycles through the list, unless stars are hidden. Selection lives in the items
 * themselves: update replaces the list, recomputes selectedPosition, redraws all rows and reports
 * the selected item through onItemClick. Card clicks go to a ViewActionClickListener built from
 * the holder, code 12 and this adapter. Each holder resolves its sizes, colours and drawables
 * once, when it is created.
 */
package app.purchases

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.ViewActionClickListener
import billing.model.PaymentSession
import com.google.android.material.card.MaterialCardView
import extensions.BottomSheetUtils
import kotlin.math.max
import net.zennorel.R

class PurchaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Receives a package and whether a tap caused the call; update always passes false. While this
     * is null, nobody is notified.
     */
    var onItemClick: ((item: PaymentSession, isTapped: Boolean) -> Unit)? = null
    var hideStars: Boolean = false
    /**
     * update replaces the whole list, and onBindViewHolder indexes it by position.
     */
    var items: List<PaymentSession> = mutableListOf()
    /**
     * This is -1 when no item is selected, because that is what indexOfFirst returns when nothing
     * matches.
     */
    var selectedPosition: Int = -1
    
    override fun getItemCount(): Int = items.size
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ToggleViewHolder instances.
        val viewHolder = holder as ToggleViewHolder
        val item = items[position]
        viewHolder.title.text = item.price
        
        // Both branches set the badge, stroke width and stroke colour because recycled holders
        // keep the values of the item bound before.
        if (item.isMostPopular) {
            viewHolder.badge.visibility = View.VISIBLE
            viewHolder.card.strokeWidth = viewHolder.strokeWidth
            viewHolder.card.strokeColor = viewHolder.strokeColor
        } else {
            viewHolder.badge.visibility = View.GONE
            viewHolder.card.strokeWidth = 0
            viewHolder.card.strokeColor = Color.TRANSPARENT
        }
        
        // mutate gives this view's background its own state, so setColor does not recolour other
        // views sharing the same drawable. The cast throws if the icon_bg background is not a
        // GradientDrawable.
        val shape = viewHolder.iconBackground.background.mutate() as android.graphics.drawable.GradientDrawable
        if (item.isSelected) {
            viewHolder.card.setCardBackgroundColor(viewHolder.selectedCardColor)
            viewHolder.card.cardElevation = viewHolder.elevation
            viewHolder.iconBackground.setImageDrawable(viewHolder.selectedIcon)
            shape.setColor(viewHolder.selectedIconTint)
        } else {
            viewHolder.card.setCardBackgroundColor(viewHolder.normalCardColor)
            viewHolder.card.cardElevation = 0f
            viewHolder.iconBackground.setImageDrawable(null)
            shape.setColor(viewHolder.normalIconTint)
        }
        
        // INVISIBLE rather than GONE keeps the caption's space when the name is empty.
        val captionVisibility = if (item.name.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        viewHolder.caption.visibility = captionVisibility
        viewHolder.caption.text = item.name
        
        // Star icons cycle through the list for every item after the first one
        val index = max((viewHolder.bindingAdapterPosition - 1), 0) % viewHolder.icons.size
        if (viewHolder.bindingAdapterPosition > 0 && !hideStars) {
            viewHolder.starIcon.visibility = View.VISIBLE
            viewHolder.starIcon.setImageDrawable(viewHolder.icons[index])
        } else {
            viewHolder.starIcon.visibility = View.GONE
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ToggleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_purchase, parent, false))
    
    inner class ToggleViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        
        val title: TextView = itemView.findViewById(R.id.title)
        val badge: TextView = itemView.findViewById(R.id.badge)
        val caption: TextView = itemView.findViewById(R.id.caption)
        val iconBackground: ImageView = itemView.findViewById(R.id.icon_bg)
        val card: MaterialCardView = itemView.findViewById(R.id.container)
        val starIcon: ImageView = itemView.findViewById(R.id.star_icon)
        
        // Sizes are converted from dp to pixels once per holder, not on every bind.
        val elevation = BottomSheetUtils.dpToPx(16).toFloat()
        val strokeWidth = BottomSheetUtils.dpToPx(2)
        
        val strokeColor = ContextCompat.getColor(itemView.context, R.color.purchase_stroke)
        val normalCardColor = ContextCompat.getColor(itemView.context, R.color.purchase_background)
        val selectedCardColor = ContextCompat.getColor(itemView.context, R.color.purchase_background_selected)
        
        val selectedIcon = ContextCompat.getDrawable(itemView.context, R.drawable.ic_check)
        
        val normalIconTint = android.content.res.ColorStateList.valueOf(
            ContextCompat.getColor(itemView.context, R.color.purchase_icon_bg)
        )
        val selectedIconTint = android.content.res.ColorStateList.valueOf(
            ContextCompat.getColor(itemView.context, R.color.purchase_icon_bg_selected)
        )
        // The list holds three star drawables, and onBindViewHolder picks one by modulo over its
        // size.
        val icons = listOf(
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_star_1),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_star_2),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_star_3)
        )
        
        init {
            // The click listener is attached once per holder here, not on each bind.
            card.setOnClickListener(ViewActionClickListener(this, 12, this@PurchaseAdapter))
        }
    }

    /**
     * Shows new packages, keeping the selection they carry; the selected package is reported
     * untapped so the host can show its purchase button. An offer hides the stars.
     */
    fun update(items: List<PaymentSession>, hideStars: Boolean) {
        this.items = items
        this.hideStars = hideStars
        // If several items are marked selected, only the first one counts.
        selectedPosition = items.indexOfFirst { it.isSelected }
        // The whole list is redrawn because the new items can differ at any position.
        notifyDataSetChanged()
        // The callback fires after the redraw, and only when a selected item exists. When
        // selectedPosition is -1, getOrNull returns null and nothing is reported.
        items.getOrNull(selectedPosition)?.let { onItemClick?.invoke(it, false) }
    }
}
