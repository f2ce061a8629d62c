/*
 * SignedInScreensTest is the base of the screen tests: its companion starts one StandInServer per
 * class and publishes its address before App exists, and each test signs up through the
 * repositories, starts MainActivity and waits for the profile-edit screen. waitUntil is the
 * polling loop every subclass uses, and screen() builds on it to wait for and return the current
 * fragment of a given type. DreamScreensTest writes a dream, walks the two-step birth data screen
 * to the horoscope and checks the stored profile, and switches a sign's horoscope between today
 * and tomorrow.
 */
package garrodex.calendar

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.birthdata.BirthDataFragment
import app.birthdata.HoroscopeFragment
import app.callback.ProfileEditFragment
import app.di.Result
import app.di.ServiceLocator
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.signUpThroughRepositories
import net.zennorel.startApp
import net.zennorel.ui.main.DateSelectionHandler as HoroscopeOpener
import net.zennorel.ui.main.MainActivity
import net.zennorel.ui.main.PageOpener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The dream, horoscope and TV screens of a signed-up user, against the stand-in servers: each class starts its own (its own JVM, fresh App). */
abstract class SignedInScreensTest {

    protected val app = RuntimeEnvironment.getApplication() as App
    /**
     * Set in signUpAndStart before each test; lateinit makes any read before that throw.
     */
    protected lateinit var activity: MainActivity

    // Phone entry and SMS code through the registration repository, then the app as the launcher starts it
    @Before
    fun signUpAndStart() {
        // runBlocking because the sign-up helper suspends; it must finish before startApp so the
        // app starts signed in.
        runBlocking { signUpThroughRepositories(app, server) }
        activity = startApp()
        // The start screen of a user without a profile yet
        screen<ProfileEditFragment>()
    }

    // The work runs on IO: idle the main looper until the condition holds, for at most 10 s
    protected fun waitUntil(condition: () -> Boolean) {
        // Each pass runs the main looper's pending tasks, then sleeps 10 ms so background threads
        // can move on.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The condition is checked once more so a wait that ends on the deadline still passes if
        // it came true in time; the message names the fragment on screen.
        assertTrue("on ${activity.fragmentNavigator.getCurrentFragment()}", condition())
    }

    /**
     * reified so the is check and the cast can use T at runtime; the cast fails only if the
     * fragment changes between the wait and the read.
     */
    protected inline fun <reified T> screen(): T {
        waitUntil { activity.fragmentNavigator.getCurrentFragment() is T }
        return activity.fragmentNavigator.getCurrentFragment() as T
    }

    protected fun text(screen: androidx.fragment.app.Fragment, id: Int) = screen.requireView().findViewById<TextView>(id).text.toString()

    companion object {
        @JvmStatic
        val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}

/** Writing a dream, the birth date and the horoscope. */
@RunWith(RobolectricTestRunner::class)
class DreamScreensTest : SignedInScreensTest() {

    @Test
    fun aWrittenDreamIsInterpretedAndItsPageOpens() {
        PageOpener(activity)(Unit)
        screen<DreamCalendarFragment>().requireView().findViewById<View>(R.id.buttonAddDream).performClick()
        val write = screen<GarrodexFragment>().requireView()
        write.findViewById<TextView>(R.id.editText).text = "I flew over the sea"
        write.findViewById<View>(R.id.buttonCreate).performClick()

        val page = screen<DreamVisualizationFragment>()
        // Checked without waiting: the log line must already be there once the page is current.
        assertTrue(server.log.contains("dream of +34600123456: I flew over the sea"))
        waitUntil { text(page, R.id.description_txt) == "Interpretation of: I flew over the sea" }
    }

    @Test
    fun theBirthDateGivesTheZodiacSignAndOpensItsHoroscope() {
        HoroscopeOpener(activity)(null)
        // The date as the date picker gives it, then the time as the time picker gives it
        val dateStep = screen<BirthDataFragment>()
        // The date is set on the fragment's field and the confirm button enabled by hand, standing
        // for what the picker does.
        dateStep.selectedDate = LocalDate.of(1990, 4, 5)
        dateStep.buttonConfirm.isEnabled = true
        dateStep.buttonConfirm.performClick()
        // The same fragment type serves the time step, so waiting on the type alone would pass too
        // early; the mode tells the steps apart.
        waitUntil { (activity.fragmentNavigator.getCurrentFragment() as? BirthDataFragment)?.mode == BirthDataFragment.Mode.TIME }
        val timeStep = screen<BirthDataFragment>()
        timeStep.selectedTime = LocalTime.of(8, 30)
        timeStep.buttonConfirm.isEnabled = true
        timeStep.buttonConfirm.performClick()

        val horoscope = screen<HoroscopeFragment>()
        // A birth date of 5 April must give Aries.
        waitUntil { text(horoscope, R.id.textSign) == "Aries" }
        val profile = runBlocking { (ServiceLocator.getUserProfileRepository(app).getCurrentProfile() as Result.Success).data }
        // The stored profile's zodiac id is 1 for this sign, and its birthday joins the chosen
        // date and time.
        assertEquals(1, profile.zodiac?.id)
        assertEquals(LocalDate.of(1990, 4, 5).atTime(8, 30), profile.birthday)
    }

    @Test
    fun theHoroscopeOfASignForTodayAndTomorrow() {
        // Opens sign 5 directly; the expected texts pair its name with the date.
        activity.fragmentNavigator.showZodiacSign(5)

        val horoscope = screen<HoroscopeFragment>()
        waitUntil { text(horoscope, R.id.textHoroscope) == "Leo on ${LocalDate.now()}" }
        waitUntil { text(horoscope, R.id.textSign) == "Leo" }
        val tabs = horoscope.requireView().findViewById<TabLayout>(R.id.tabs)
        // Selecting the second tab switches the horoscope text to tomorrow's date, read here
        // without a wait.
        tabs.getTabAt(1)!!.select()
        assertEquals("Leo on ${LocalDate.now().plusDays(1)}", text(horoscope, R.id.textHoroscope))
    }
}
