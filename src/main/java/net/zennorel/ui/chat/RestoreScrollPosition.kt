/*
 * Restores a saved list position, given as an adapter position and the pixel offset of that item's
 * top, and scrolls only when the list is not already there.
 */
package net.zennorel.ui.chat

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Internal listener for [ChatFragment]
 */
class RestoreScrollPosition(private val fragment: ChatFragment) : Function1<Pair<Int, Int>, Unit> {

    override fun invoke(scrollStateData: Pair<Int, Int>) {
        val (position, offset) = scrollStateData
        fragment.recyclerMessages.let { recyclerView ->
            (recyclerView.layoutManager as LinearLayoutManager).let { lm ->
                val pos = lm.findFirstVisibleItemPosition()
                var firstVisibleElementY = 0
                val rootView = lm.findViewByPosition(pos)
                if (rootView != null) {
                    firstVisibleElementY = rootView.top
                }
                // For example, with a saved pair (12, -40): if item 12 is first visible with top
                // -40, nothing happens; if its top is -10, the list scrolls back to -40.
                if (pos != position || firstVisibleElementY != offset) {
                    lm.scrollToPositionWithOffset(position, offset)
                }
            }
        }
    }

}
