/*
 * Shows a playback error as a message titled with its error code name, but only once the fragment
 * is started.
 */
package net.zennorel.ui.tvshows

import net.zennorel.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import androidx.media3.common.PlaybackException
import extensions.MessageUtils

// Show any error while playing a TV show episode
internal suspend fun showPlayerError(
    fragment: EpisodeFragment,
    error: PlaybackException,
) {
    // Suspends until STARTED; the message falls back to error_unknown when the exception has none.
    fragment.lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
        val displayError = error.errorCodeName
        val errorDescription = error.message ?: fragment.getString(R.string.error_unknown)
        MessageUtils.showMessage(
            fragment,
            message = errorDescription,
            title = displayError
        )
    }
}
