/*
 * Checks each bottom-navigation tab for a signed-in user with a complete profile: home greets by
 * name, chats lists and deletes the seeded chat, the calendar cancels the single booked session,
 * and account shows phone and name. start() signs up and creates the profile through the
 * repositories before launching MainActivity, so the activity opens with a session already in
 * place. tab() then selects a destination and returns whatever fragment the navigator shows. The
 * view models load off the main thread, so each check goes through await, which alternates idling
 * the main looper with short sleeps until its condition holds or ten seconds pass.
 */
package app.navigation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.AccountFragment
import app.booking.sheet.StatsFragment
import app.chat.HomeFragment as ChatHomeFragment
import app.di.Result
import app.di.ServiceLocator
import app.home.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.signUpThroughRepositories
import net.zennorel.startApp
import net.zennorel.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The main tabs of a signed-in user, each picked in the bottom navigation of the running app. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // Phone entry and SMS code through the registration repository, as ServiceLocatorTest signs up
    private fun signUp() = runBlocking {
        signUpThroughRepositories(app, server)
        // The profile's first name is what the home tab's greeting later shows.
        val created = ServiceLocator.getUserProfileRepository(app).createProfile("Ana", "ana@example.com", null, LocalDate.of(1990, 5, 17), 2, false)
        // A refused profile fails the test here instead of in a later wait on the UI.
        assertTrue(created is Result.Success)
    }

    private fun start(): MainActivity {
        signUp()
        val activity = startApp()
        // The first screen follows the profile status (an empty profile: create it)
        await { activity.fragmentNavigator.getCurrentFragment() != null }
        return activity
    }

    /**
     * Robolectric's paused main looper runs posted work only when it is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Idles the main looper until the condition holds (the view models load on IO), for at most 10 s
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without idling.
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
    }

    private fun MainActivity.tab(id: Int): Fragment {
        // Setting selectedItemId runs the same selection listener a tap would.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
        // !! fails with a NullPointerException if the navigator shows no fragment after the
        // switch.
        return fragmentNavigator.getCurrentFragment()!!
    }

    // The texts the user sees in a view tree
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matching is partial, so a short text such as a first name matches a longer label that
     * contains it.
     */
    private fun shows(fragment: Fragment, text: String): Boolean {
        await { texts(fragment.view).any { it.contains(text) } }
        // The texts are checked once more after the wait, and on failure every shown text is
        // printed to help read the failed assertion.
        return texts(fragment.view).any { it.contains(text) }.also { if (!it) println("shown: " + texts(fragment.view)) }
    }

    @Test
    fun homeTab() {
        val fragment = start().tab(R.id.destinationHome)
        assertTrue(fragment is HomeFragment)
        assertTrue(shows(fragment, "Hello, Ana!"))
    }

    @Test
    fun chatsTab() {
        val fragment = start().tab(R.id.destinationChat)
        assertTrue(fragment is ChatHomeFragment)
        // The seeded chat's row has to appear before its controls are used.
        assertTrue(shows(fragment, "Laura"))

        // Delete it: the row's expand area asks, the sheet's confirm button deletes
        fragment.requireView().findViewById<View>(R.id.expand_area).performClick()
        // Idling lets the confirmation sheet show, so getLatestDialog returns that sheet.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
        // The wait matches any clear of chat-1, and the assertion below then needs the exact line
        // with this user's phone.
        await { server.log.any { it.startsWith("chat chat-1 cleared") } }
        assertTrue(server.log.contains("chat chat-1 cleared for +34600123456"))
    }

    @Test
    fun calendarTab() {
        val fragment = start().tab(R.id.destinationCalendar)
        assertTrue(fragment is StatsFragment)
        // The stand-in's one booked session, cancelled from its row
        await { fragment.view?.findViewById<View>(R.id.cancel_button) != null }
        fragment.requireView().findViewById<View>(R.id.cancel_button).performClick()
        // Idling shows the confirmation dialog the cancel button opened.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()

        // The view is looked up once and then polled, since isShown is true only when it and all
        // its ancestors are visible.
        val emptyMessage = fragment.requireView().findViewById<View>(R.id.empty_message)
        await { emptyMessage.isShown }
        assertTrue(emptyMessage.isShown)
        // The log is checked without waiting, after the empty message has already appeared.
        assertTrue(server.log.contains("session slot-1 of +34600123456 cancelled"))
    }

    @Test
    fun accountTab() {
        val fragment = start().tab(R.id.destinationAccount)
        assertTrue(fragment is AccountFragment)
        assertTrue(shows(fragment, "+34600123456"))
        assertTrue(shows(fragment, "Ana"))
    }

    companion object {
        /**
         * A single server is shared by the class, so its log keeps entries from earlier tests, and
         * the assertions match this user's phone.
         */
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the address that ServerHosts reads back from this property.
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
