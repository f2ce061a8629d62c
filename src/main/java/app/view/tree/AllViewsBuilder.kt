/*
 * Lazily yields a view itself, then, for groups, every descendant depth-first.
 */
package app.view.tree

import android.view.View
import android.view.ViewGroup

fun View.allViews(): Sequence<View> = sequence {
    yield(this@allViews)
    if (this@allViews is ViewGroup) yieldAll(this@allViews.descendants())
}
