/*
 * Routes clicks by kind: 11 logs out through the image view model of a ProfileEditFragment, 14
 * dismisses an ErrorHandler, and any other kind fires the primary action of an EpisodeAdapter.
 */
package app.click

import android.view.View
import androidx.lifecycle.viewModelScope
import net.zennorel.ui.tvshows.EpisodeAdapter
import app.callback.ProfileEditFragment
import app.purchases.ErrorHandler
import kotlinx.coroutines.launch

/**
 * The app's kinds of the merged click listener; the original ViewClickRouter.kt stays left out
 * (its other kinds are library internals).
 */
class ViewClickRouter(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // logout suspends, so it is launched in the view model's scope and ends with it.
            11 -> { target as ProfileEditFragment; target.imageViewModel.viewModelScope.launch { target.imageViewModel.logout() } }
            14 -> (target as ErrorHandler).dismiss()
            else -> { target as EpisodeAdapter; target.itemListener.onPrimaryAction() }
        }
    }
}
