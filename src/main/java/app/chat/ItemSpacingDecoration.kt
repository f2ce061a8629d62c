/*
 * Adds vertical space above each message row, based on the row before it in the MessagesAdapter's
 * items. Only the top offset is set, and the other sides stay as the base decoration leaves them.
 * It runs for each child during layout, and does nothing for other adapters or for positions
 * outside the item list.
 */
package app.chat

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat2.IncomingStickerMessage as IncomingButton
import app.chat2.OutgoingMessage2
import net.zennorel.R
import net.zennorel.ui.chat.MessagesAdapter

class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val itemSpacing =
        context.resources.getDimensionPixelSize(R.dimen.message_item_spacing)
    /**
     * getDimensionPixelOffset truncates to whole pixels, while the item spacing above is rounded
     * by getDimensionPixelSize.
     */
    private val sectionSpacing =
        context.resources.getDimensionPixelOffset(R.dimen.message_section_spacing)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val adapter = parent.adapter as? MessagesAdapter ?: return

        val position = parent.getChildAdapterPosition(view)
        // getChildAdapterPosition gives a negative value for a view with no adapter position, such
        // as one being removed.
        if (position < 0 || position >= adapter.items.size) return

        val currentItem = adapter.items[position]
        val spacing = itemSpacing

        outRect.top =
            if (position > 0) {
                val previousItem = adapter.items[position - 1]

                // Collapse only for the same author when neither item is an OutgoingMessage2
                if (currentItem.message.authorUuid == previousItem.message.authorUuid && previousItem !is OutgoingMessage2 && currentItem !is OutgoingMessage2) {

                    // No gap after an IncomingButton, the section gap otherwise
                    if (previousItem is IncomingButton) {
                        // For example, two rows from the same author where the first is an
                        // IncomingButton get a top offset of 0, so they sit flush.
                        0
                    } else {
                        sectionSpacing
                    }
                } else {
                    // Different author or an outgoing item (full spacing)
                    spacing
                }
            } else {
                // Top of the list
                if (currentItem is IncomingButton) {
                    0
                } else {
                    spacing
                }
            }
    }
}
