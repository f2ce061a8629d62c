/*
 * Routes two widget clicks by type. Type 0 logs a horoscope_widget_click analytics event and then
 * opens BirthDataFragment in DATE mode. Any other type opens the reminder picker for the home
 * fragment.
 */
package app.home

import android.view.View
import analytics.AnalyticsEvent
import app.birthdata.BirthDataFragment

class HoroscopeClickListener(private val fragment: HomeFragment, private val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val homeFragment = fragment
                homeFragment.analysisViewModel.analytics.logEvent(AnalyticsEvent("horoscope_widget_click", null))
                val homeFragment2 = fragment
                homeFragment2.navigator().replaceFragment(
                    BirthDataFragment.create(BirthDataFragment.Mode.DATE, null),
                    true
                )
            }

            else -> {
                val homeFragment3 = fragment
                homeFragment3.navigator().showReminderPicker(fragment)
            }
        }
    }
}
