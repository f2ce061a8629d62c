/*
 * Walks a group's direct children by index, checked against the live child count.
 */
package app.view.tree

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(private val group: ViewGroup)
    : MutableIterator<View> {

    private var index = 0

    override fun hasNext() = index < group.childCount

    override fun next() = group.getChildAt(index++) ?: throw IndexOutOfBoundsException()

    /**
     * Stepping back first makes next return the child shifted into the removed slot.
     */
    override fun remove() = group.removeViewAt(--index)
}
