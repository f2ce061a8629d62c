/*
 * Drives the whole app under Robolectric against a StandInServer: a number is signed up with a
 * profile, the app starts on the therapist list, the home tab is chosen and its categories group
 * is clicked, which must lead to ReminderFragment. There the picker's RecyclerView is polled with
 * rowWith until two expected rows are bound, a third name is checked absent, the two status
 * badges' GradientDrawable colours are compared, and one row's book button is clicked. The test
 * then waits for ChatFragment and looks for the assignment line in the server's log.
 */
package app.therapist

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.home.HomeFragment
import app.profile.therapists.TherapistListFragment
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.rowWith
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.ui.chat.ChatFragment
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

/** The new-therapists picker opened from home, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class NewTherapistsPickerTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun pickedTherapistsChatOpens() {
        signUpWithProfile(app, server, "600300201")
        val activity = startApp()
        // idleUntil returns whether its condition came true, so assertTrue fails the test if the
        // therapist list never becomes the current screen after sign-up.
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        activity.tab<HomeFragment>(R.id.destinationHome)
        activity.fragmentNavigator.getCurrentFragment()!!.requireView().findViewById<View>(R.id.group_categories).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ReminderFragment })

        // The new therapists; Clara is picked, home chooses her and her chat opens
        val picker = activity.fragmentNavigator.getCurrentFragment()!!.requireView().findViewById<View>(R.id.recyclerView)
        // rowWith yields null until a row with that text is bound, so both rows are awaited before
        // their badges and buttons are read.
        assertTrue(idleUntil { rowWith(picker, "Rafael Lima") != null && rowWith(picker, "Clara Ruiz") != null })
        // Checked once, after the wait: this name must have no row among the new therapists.
        assertTrue(rowWith(picker, "Laura Vidal") == null)
        // Each card's status badge has its own status's colour (Rafael is offline, Clara online)
        val badges = listOf("Rafael Lima", "Clara Ruiz").map {
            (rowWith(picker, it)!!.findViewById<View>(R.id.statusBadgeText).background as GradientDrawable).color!!.defaultColor
        }
        // Only inequality is asserted, so the test holds whatever the actual colours are, as long
        // as the two statuses get different ones.
        assertNotEquals(badges[0], badges[1])
        rowWith(picker, "Clara Ruiz")!!.findViewById<View>(R.id.bookButton).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment })
        // The whole log is the failure message, so a failing run shows every line the server
        // recorded.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("therapist expert-5 assigned to +34600300201") })
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the server's base address, stored under ServerHosts.PROPERTY before
            // any test so the app reads it when it builds its clients.
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
