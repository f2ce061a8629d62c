package app.chat

import kotlin.math.abs
import net.zennorel.ui.chat.ChatFragment

class ChatScrollRunnable(
    private val scrollDistance: Int,
    private val chatFragment: ChatFragment,
): Runnable {

    // an upward scroll larger than the accumulated delta is limited to that delta
    override fun run() = with(chatFragment) {
        // Downward scrolls always apply in full; an upward scroll applies in full only when the
        // accumulated delta's magnitude is at least as large, e.g. distance -50 with accumulator
        // -30 scrolls by -30.
        if (scrollDistance > 0 || abs(scrollDeltaAccumulator.get()) >= abs(scrollDistance)) {
            recyclerMessages.scrollBy(0, scrollDistance)
        } else {
            recyclerMessages.scrollBy(0, scrollDeltaAccumulator.get())
        }
    }
}
