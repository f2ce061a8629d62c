/*
 * Removes itself on the first layout change it sees, so later resizes of the player view never
 * update the limit.
 */
package app.tvshow.player

import android.view.View
import net.zennorel.ui.tvshows.EpisodeRecyclerView

/**
 * Once the shared player view has been laid out, sends its size to the episode list's player as
 * the largest video size and stops listening.
 */
class PlayerLayoutListener(private val episodeList: EpisodeRecyclerView) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        view.removeOnLayoutChangeListener(this)
        // With no player yet, the size is dropped and never retried, because the listener has
        // already been removed.
        episodeList.player?.let {
            // buildUpon copies the current parameters, so only the maximum video size changes. The
            // width and height are in pixels.
            it.trackSelectionParameters = it.trackSelectionParameters.buildUpon().setMaxVideoSize(view.width, view.height).build()
        }
    }
}
