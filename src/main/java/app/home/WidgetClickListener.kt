/*
 * Handles dream-widget clicks by type. Type 0 logs dream_widget_click and opens a
 * DreamCalendarFragment. Any other type opens mute settings for the current dream, passing the
 * fragment's current muted setting.
 */
package app.home

import android.view.View
import analytics.AnalyticsEvent
import garrodex.calendar.DreamCalendarFragment

class WidgetClickListener(private val fragment: HomeFragment, private val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val homeFragment = fragment
                homeFragment.analysisViewModel.analytics.logEvent(AnalyticsEvent("dream_widget_click", null))
                val homeFragment2 = fragment
                homeFragment2.navigator().replaceFragment(DreamCalendarFragment(), true)
            }

            else -> {
                // Without a current dream the click does nothing.
                val dreamState = fragment.getCurrentDream() ?: return
                fragment.navigator().showMuteSettings(dreamState.id, fragment.getSettings().muted)
            }
        }
    }
}
