package garrodex.calendar

import android.graphics.Rect

class ScrollToItemRunnable(private val fragment: DreamCalendarFragment, private val position: Int): Runnable{
    override fun run() {
        // Scroll by the part of the item that is not visible on screen.
        val height = fragment.recyclerDreams.findViewHolderForLayoutPosition(position)
            ?.itemView?.run {
                val rect = Rect()
                getGlobalVisibleRect(rect)
                // Hidden part of the item: a 300 px item with 180 px visible scrolls by 120 px; 0
                // when not laid out.
                this.height - rect.height()
            } ?: 0
        fragment.recyclerDreams.scrollBy(0, height)
        // The scroll listener is attached after the programmatic scroll.
        fragment.recyclerDreams.addOnScrollListener(fragment.scrollListener)
    }
}
