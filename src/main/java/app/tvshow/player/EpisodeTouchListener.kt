/*
 * Registered on the episode list as a child attach-state listener. Only detaches do anything;
 * attaching a child is ignored.
 */
package app.tvshow.player

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.zennorel.ui.tvshows.EpisodeRecyclerView

/**
 * When the item holding the player view leaves the window, takes the player view out of it and
 * clears the selection, so a recycled item never shows another episode's video and the next
 * settle on that index plays it again.
 */
class EpisodeTouchListener(private val episodeList: EpisodeRecyclerView) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {
        // Returns unless the player is attached and the detaching view is the one holding it, so
        // scrolling any other item out of view changes nothing.
        if (!episodeList.playerAttached || view != episodeList.clickableView) return
        (episodeList.playerView.parent as? ViewGroup)?.removeView(episodeList.playerView)
        episodeList.playerAttached = false
        // Removes the click listener left on the holding view, so the recycled item does not react
        // to taps meant for the player.
        view.setOnClickListener(null)
        episodeList.selectedIndex = -1
        episodeList.playerView.visibility = View.INVISIBLE
        // The poster is shown in place of the hidden player. When posterView is null, no poster
        // appears.
        episodeList.posterView?.visibility = View.VISIBLE
    }
}
