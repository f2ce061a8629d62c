/*
 * Called with a picked episode, it scrolls the owner fragment's episode list to that episode's
 * position, matched by id, and then closes the bottom sheet.
 */
package app.tvshow.player

import app.media.Episode
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.zennorel.ui.tvshows.EpisodeFragment

internal class EpisodeScrollHandler(
        private val episodes: List<Episode>,
        private val sheetDialog: BottomSheetDialog,
        private val owner: EpisodeFragment) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        // Scroll the appropriate episode.
        episodes.indexOfFirst { it.id == episode.id }
                .takeIf { episodeIndex -> episodeIndex >= 0 }
                ?.let { episodeIndex ->
                    owner.recyclerEpisodes.scrollToPosition(episodeIndex)
                    // Queues a layout request to run after the scroll. An unknown id gives index
                    // -1 and skips scrolling, but the sheet is still dismissed.
                    owner.recyclerEpisodes.post {
                        owner.recyclerEpisodes.requestLayout()
                    }
                }

        // Dismiss the sheet.
        sheetDialog.dismiss()
    }
}
