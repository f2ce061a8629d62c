/*
 * Scrolls the chat message list so the item at a given position sits centred, then marks it
 * selected and highlighted.
 */
package app.chat

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.chat.ChatFragment.HighlightResetCoroutine

class ScrollToMessageRunnable(

    private val chatFragment: ChatFragment,
    private val position: Int,
    private val offsetRef: Ref.IntRef,
    private val height: Int,
    private val linearLayoutManager: LinearLayoutManager,
    private val uuid: String,

    ) : Runnable {

    override fun run() {

        with(chatFragment) {

            val holder = recyclerMessages.findViewHolderForPosition(position)

            val view = holder?.itemView

            // When no view holder is laid out for the position, nothing is scrolled, selected or
            // highlighted.
            if (view != null) {

                // This is the centring offset, also written into the shared Ref. With height 1000
                // and an item 200 tall, it is 1000/2 - 200/2 = 400.
                offsetRef.element = height / 2 - view.height / 2
                if (view.bottom != offsetRef.element)
                    linearLayoutManager.scrollToPositionWithOffset(position, offsetRef.element)
                messagesAdapter.selectedMessageId = uuid
                view.setBackgroundColor(colorHighlight)
                lifecycleScope.launch {
                    HighlightResetCoroutine(view, chatFragment)(this)
                }
            }
        }
    }
}
