/*
 * Adds a fixed pixel gap between RecyclerView items laid out by a LinearLayoutManager. The gap
 * goes on the top edge for vertical lists and on the left edge for horizontal ones. getItemOffsets
 * is called for each child and writes that gap into outRect.
 */
package app.util

import android.graphics.Rect
import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Space item decorator for recycler view items.
 */
class SpaceItemDecoration(@Px val space: Int) : RecyclerView.ItemDecoration() {
    val includeStart: Boolean = false
    val includeEnd: Boolean = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // When space is zero or negative, the offsets stay as the superclass set them.
        if (space <= 0) return
        // Every item except the one at layout position 0 gets a leading gap, so the space appears
        // only between items. For example, three vertical items get top offsets of 0, space and
        // space.
        if (includeStart || parent.getChildLayoutPosition(view) >= 1) {
            // Orientation comes from LinearLayoutManager, so other layout managers are rejected;
            // subclasses such as GridLayoutManager still pass this check.
            if (parent.layoutManager !is LinearLayoutManager) {
                throw IllegalStateException("SpaceItemDecoration can only be used with a LinearLayoutManager.")
            }
            if ((parent.layoutManager as LinearLayoutManager).orientation == RecyclerView.VERTICAL) {
                outRect.top = space
            } else {
                outRect.left = space
            }
        }
        if (includeEnd) {
            // The trailing gap goes only on the last adapter item, and this check requires a
            // non-null adapter.
            if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                if (parent.layoutManager !is LinearLayoutManager) {
                    throw IllegalStateException("SpaceItemDecoration can only be used with a LinearLayoutManager.")
                }
                if ((parent.layoutManager as LinearLayoutManager).orientation == RecyclerView.VERTICAL) {
                    outRect.bottom = space
                } else {
                    outRect.right = space
                }
            }
        }
    }
}
