/*
 * Adds spacing pixels of horizontal offset on both sides of each row. Rows whose holder is a
 * NavigationHolder.SectionHeader get zero instead.
 */
package app.profile.therapists

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (spacing <= 0) {
            return
        }
        val adapter = parent.adapter
        // Only adapters that implement NavigationHolder get offsets; any other adapter leaves the
        // rect at its default.
        if (adapter !is NavigationHolder) {
            return
        }
        val position = parent.getChildAdapterPosition(view)
        // Skips views that have no valid adapter position, such as a view being removed, where the
        // position is -1.
        if (position < 0 || position >= adapter.itemCount) {
            return
        }
        // A null lookup is not a SectionHeader, so such a row also gets the spacing.
        val holder = parent.findViewHolderForLayoutPosition(position)
        if (holder is NavigationHolder.SectionHeader) {
            outRect.left = 0
            outRect.right = 0
        } else {
            outRect.left = spacing
            outRect.right = spacing
        }
    }
}
