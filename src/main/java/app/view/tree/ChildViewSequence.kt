/*
 * Exposes a LinearLayout's direct children as a sequence; each iteration starts a fresh index
 * walk.
 */
package app.view.tree

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class ChildViewSequence(group: LinearLayout) : Sequence<View> {

    val group: ViewGroup = group

    override fun iterator(): Iterator<View> = ChildViewIterator(group)
}
