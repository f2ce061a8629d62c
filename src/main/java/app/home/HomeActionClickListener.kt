/*
 * Handles two home-screen click actions chosen by type. Type 0 runs the reading flow through the
 * analysis view model. Any other value replaces the current screen with a new PlayerFragment,
 * passing true to replaceFragment.
 */
package app.home

import android.view.View
import app.event.ReadingClosedEvent
import app.tvshow.player.PlayerFragment
import app.util.Event

class HomeActionClickListener(private val fragment: HomeFragment, private val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // The stored reading-viewed flag decides which of the two reading signals this
                // click produces.
                val analysisViewModel = fragment.analysisViewModel
                val preferences = analysisViewModel.preferences
                // First click sends the event once and stores the flag; later clicks post the event wrapper
                if (!preferences.storage.isReadingViewed()) {
                    analysisViewModel.dialogEvents.send(ReadingClosedEvent)
                    preferences.storage.setReadingViewed(true)
                } else {
                    // A new Event instance is created on every later click.
                    analysisViewModel.readingEvent.value = Event(Unit)
                }
            }

            else -> {
                val homeFragment2 = fragment
                homeFragment2.navigator()
                    .replaceFragment(PlayerFragment(), true)
            }
        }
    }
}
