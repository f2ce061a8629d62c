/*
 * Walks a view and each of its descendants and runs the detach callbacks kept in each one's tag.
 */
package app.view.tags

import android.view.View
import androidx.core.view.allViews

fun View.runViewCallbacks() {
    val tag = R.id.view_tag_callbacks

    for (it in allViews) {
        var containerTag = it.getTag(tag) as CallbackHolder?
        if (containerTag == null) {
            // A view without a holder gets an empty one attached, so later registrations can find
            // it.
            containerTag = CallbackHolder()
            it.setTag(tag, containerTag)
        }
        // Callbacks run in reverse order of registration
        for (index in containerTag.callbacks.lastIndex downTo 0) {
            containerTag.callbacks[index].onDetach()
        }
    }
}
