/*
 * Shows an incoming service message as a product card built from the message's action: a Glide
 * image, the category, the expert's name, a description, a buy button and a paid-status line.
 * Whether the button or the status line appears depends on action.paid together with the item's
 * purchasing flag. While a purchase runs, the button hides and the status line shows. Labels and
 * the icon are resolved once per holder, and buy taps go to messagesCallback through a
 * ViewClickListener.
 */
package app.chat.menu

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.booking.sheet.ViewClickListener
import app.chat2.IncomingServiceMessage
import com.bumptech.glide.Glide
import net.zennorel.ui.chat.MessagesAdapter
import androidx.core.content.ContextCompat
import net.zennorel.R

class ProductMessageHolder(
    itemView: View,
    messagesCallback: MessagesAdapter.MessagesCallback
) : ChatMessageViewHolder4<IncomingServiceMessage>(
    itemView,
    messagesCallback
), MessageItemHolder {

    private val productImage: ImageView = itemView.findViewById(R.id.item_product_image)
    private val titleText: TextView = itemView.findViewById(R.id.item_product_title)
    private val priceText: TextView = itemView.findViewById(R.id.item_product_price)
    private val categoryText: TextView = itemView.findViewById(R.id.item_product_category)
    private val buttonServiceBuy: Button = itemView.findViewById<Button>(R.id.item_buy_product_button)
    private val textServiceStatus: TextView = itemView.findViewById(R.id.item_product_status)
    private val availableLabel: String = itemView.context.getString(R.string.availableLabel)
    private val unavailableLabel: String = itemView.context.getString(R.string.unavailableLabel)
    private val availableIcon: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.ic_currency_24)

    override fun bind(item: IncomingServiceMessage) {
        super.bind(item)
        val action = item.message.action
        // With a null action nothing is set here, so a recycled row keeps the views of the message
        // it showed before.
        if (action != null) {
            Glide.with(itemView.context)
                .load(action.image)
                .placeholder(R.drawable.ic_person)
                .into(productImage)

            titleText.text = action.category
            
            val expertName = String.format("%s %s", action.expertFirstName, action.expertLastName)
            priceText.text = expertName
            
            categoryText.text = action.description
            
            // paid is compared with false explicitly, so a null paid hides the button just as paid
            // == true does.
            buttonServiceBuy.visibility = if (action.paid == false && item.purchasing == false) View.VISIBLE else View.GONE

            // Example: buttonText "Book" and price 12.5 give "Book • $12.50"; String.format uses
            // the default locale, so the decimal separator follows it.
            val buttonTextFormatted = String.format("%s • $%.2f", action.buttonText, action.price)
            buttonServiceBuy.text = buttonTextFormatted

            val isPaid = action.paid == true
            textServiceStatus.visibility = if (isPaid || item.purchasing) View.VISIBLE else View.GONE
            // During a purchase that is not yet paid, the line is visible with the unavailable
            // label and no icon.
            textServiceStatus.text = if (isPaid) availableLabel else unavailableLabel
            textServiceStatus.setCompoundDrawablesWithIntrinsicBounds(if (isPaid) availableIcon else null, null, null, null)
        }
    }

    companion object {
        const val DEFAULT_VIEW_TYPE_PRODUCT = 0
    }

    /**
     * This init runs after the property initializers above, so buttonServiceBuy is already found;
     * placed above them it would read an uninitialised field.
     */
    init {
        buttonServiceBuy.setOnClickListener(ViewClickListener(this, 6, messagesCallback))
    }
}
