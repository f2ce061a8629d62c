/*
 * Screens sharing one activity-scoped PlayerViewModel. On stop, the player is released only when
 * the next current fragment isn't another such screen, so playback survives moves between them.
 */
package app.ui.base

import androidx.fragment.app.activityViewModels
import app.tvshow.player.PlayerViewModel

abstract class ViewModelScreenFragment : BaseFragment() {

    protected val viewModel: PlayerViewModel by activityViewModels()

    override fun onStop() {
        if (navigator.getCurrentFragment() !is ViewModelScreenFragment) {
            viewModel.releasePlayer()
        }
        super.onStop()
    }
}
