/*
 * Follows the same one-shot pattern as PlayerLayoutListener, but the size goes through the
 * fragment's player view model.
 */
package app.tvshow.player

import android.view.View

/**
 * Once the player view has been laid out, sends its size to the player as the largest video size
 * and stops listening.
 */
class ViewChangeListener(private val fragment: TvShowFragment) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removed before the size is sent, so only the first layout change is reported.
        view.removeOnLayoutChangeListener(this)
        fragment.playerViewModel.setMaxVideoSize(view.width, view.height)
    }
}
