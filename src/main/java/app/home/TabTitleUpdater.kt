/*
 * On select and reselect, sets the title to the horoscope text for the tab's LocalDate tag. A null
 * tab, an unknown date or a null horoscope clears the title.
 */
package app.home

import android.widget.TextView
import app.horoscope.model.Horoscope
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate

class TabTitleUpdater(
    private val titleView: TextView,
    private val dateTitles: Map<LocalDate, Horoscope?>
) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // The tag must be a LocalDate or null; any other type throws ClassCastException.
        titleView.text = dateTitles[tab?.tag as LocalDate?]?.text
    }
    override fun onTabSelected(tab: TabLayout.Tab?) {
        titleView.text = dateTitles[tab?.tag as LocalDate?]?.text
    }
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
