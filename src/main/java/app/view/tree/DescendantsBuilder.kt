package app.view.tree

import android.view.View
import android.view.ViewGroup

// The child count is read once, before the first child is yielded.
fun ViewGroup.descendants(): Sequence<View> = sequence {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        yield(child)
        // Depth-first pre-order: a child's whole subtree is yielded before its next sibling.
        if (child is ViewGroup) {
            yieldAll(child.descendants())
        }
    }
}
