/*
 * Signs up a user with a profile, switches to the home tab and checks what the home tab shows from
 * the StandInServer's therapists. It covers the order of the new-therapists row and of the
 * therapists of the day, the badge colours that differ by status, the two horoscope tabs and the
 * "See all" link. Texts are read from the view trees and filtered through NAMES, so other labels
 * on a card cannot disturb the order being checked. Every wait goes through idleUntil, because the
 * lists and tabs load after the fragment is shown.
 */
package app.home

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.profile.therapists.TherapistListFragment
import app.therapist.ReminderFragment
import com.google.android.material.tabs.TabLayout
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.rowWith
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

/** The home tab's therapist cards, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeTherapistsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun newTherapistsAndTherapistsOfTheDayAndSeeAll() {
        signUpWithProfile(app, server, "600300101")
        val activity = startApp()
        // After sign-up with a profile, the app lands on the therapist list first, so the test
        // waits for that screen before switching tabs.
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        activity.tab<HomeFragment>(R.id.destinationHome)
        // !! and requireView fail at once if the switch left no current fragment or no view.
        val home = activity.fragmentNavigator.getCurrentFragment()!!.requireView()

        // New therapists (joined lately, the newest first) and the therapists of the day (best rated)
        val newTherapists = home.findViewById<View>(R.id.recycler_therapists_main)
        val ofTheDay = home.findViewById<View>(R.id.lv_therapist_category)
        // Both lists load after the fragment appears, so the test waits until each shows some text
        // before reading their order.
        assertTrue(idleUntil { texts(newTherapists).isNotEmpty() && texts(ofTheDay).isNotEmpty() })
        // Filtering keeps only the therapists' names, in the order the row shows them.
        assertEquals(listOf("Rafael Lima", "Clara Ruiz"), texts(newTherapists).filter { it in NAMES })
        assertEquals(listOf("Rafael Lima", "Miguel Torres", "Diego Moreno"), texts(ofTheDay).filter { it in NAMES })
        // Each card's status badge has its own status's colour (Rafael is offline, Clara online)
        val badges = listOf("Rafael Lima", "Clara Ruiz").map {
            (rowWith(newTherapists, it)!!.findViewById<View>(R.id.specialtyTitle).background as GradientDrawable).color!!.defaultColor
        }
        // Only inequality is checked, so the test does not depend on the exact colour values.
        assertNotEquals(badges[0], badges[1])

        // The horoscope card: today's horoscope, then tomorrow's
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        // The tabs are added only once the horoscope has loaded.
        assertTrue(idleUntil { tabs.tabCount == 2 })
        // Both tab titles are read in position order, 0 then 1.
        assertEquals(listOf("Today", "Tomorrow"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })

        // "See all" opens the new-therapists picker
        home.findViewById<View>(R.id.group_categories).performClick()
        // The picker is recognised by its fragment type.
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ReminderFragment })
    }

    companion object {
        /**
         * A single server is shared by the class, and its address is set in the property before
         * any test starts the app.
         */
        private val server = StandInServer()

        // The stand-in's therapists
        private val NAMES = setOf("Laura Vidal", "Diego Moreno", "Ana Souza", "Miguel Torres", "Clara Ruiz", "Rafael Lima")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the address that ServerHosts reads back from this property.
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
