package net.zennorel.ui.main

import app.media.Episode

/**
 * Opens the detail screen for an episode, passing its show id and its own id.
 */
class EpisodeNavigator(private val activity: MainActivity) : (Episode) -> Unit {

    override fun invoke(episode: Episode) {
        activity.fragmentNavigator.showEpisodeDetail(episode.showId, episode.id)
    }
}
