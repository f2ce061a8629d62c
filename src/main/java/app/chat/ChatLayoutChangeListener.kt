/*
 * Watches layout changes of a view and, whenever its bottom edge moves, queues a
 * ChatScrollRunnable on the message list that carries the size of the change.
 */
package app.chat

import android.view.View
import net.zennorel.ui.chat.ChatFragment
import kotlin.math.abs

class ChatLayoutChangeListener(
    private val chatFragment: ChatFragment,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Shift the message list by the change of the bottom edge.
        val diff = oldBottom - bottom
        // For example, a bottom moving from 1800 to 1200 gives diff 600, while an unchanged bottom
        // queues nothing.
        if (abs(diff) > 0) {
            chatFragment.recyclerMessages.post(ChatScrollRunnable(diff, chatFragment))
        }
    }
}
