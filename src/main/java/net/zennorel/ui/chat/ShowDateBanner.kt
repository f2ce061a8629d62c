/*
 * Flashes a date banner: the date is formatted, shown at 30% opacity, then faded out over one
 * second and hidden.
 */
package net.zennorel.ui.chat

import androidx.core.view.isVisible
import java.time.LocalDate

/**
 * Internal listener for [ChatFragment]
 */
class ShowDateBanner(private val fragment: ChatFragment) : Function1<LocalDate, Unit> {

    override fun invoke(date: LocalDate) {
        fragment.textDate.text = fragment.chatDateFormatter.format(date, "E, d MMM")
        fragment.textDate.alpha = 0.3f
        // Cancelling first stops an earlier fade, and its end action does not run on cancel, so it
        // cannot hide this new banner.
        fragment.textDate.animate().cancel()
        fragment.textDate.animate().setListener(null)
        fragment.textDate.isVisible = true
        fragment.textDate.animate().alpha(0f).setDuration(1000).withEndAction { fragment.textDate.isVisible = false }.start()
    }

}
