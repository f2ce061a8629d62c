package app.home

import android.widget.TextView
import app.horoscope.Horoscope
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate

/**
 * Shows the title for the date tagged on a tab.
 */
class TabTitleUpdater(
    private val titleView: TextView,
    private val dateTitles: Map<LocalDate, Horoscope>
) : TabLayout.d_2 {
    override fun a(tab: TabLayout.f_2?) {
        // A tab with no tag or no entry for its date clears the title to null.
        titleView.text = dateTitles[tab?.a]?.getTitle()
    }
    override fun b(tab: TabLayout.f_2?) {
        titleView.text = dateTitles[tab?.a]?.getTitle()
    }
    override fun c(tab: TabLayout.f_2?) {
    }
}
