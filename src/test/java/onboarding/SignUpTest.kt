/*
 * Runs sign-up through real screens against a StandInServer whose clock is the system time. It
 * covers the onboarding pages, the phone entry with its country detection and picker, the SMS code
 * screen and the new profile form. All tests share the app's singletons from ServiceLocator, so
 * the @After step logs out through LogoutUseCase whenever an access token exists. The helpers
 * build on each other: openPhoneEntry starts the app and waits for a detected country, enterPhone
 * types and submits a number, and signUp adds the SMS code read from the server log. This class's
 * own idleUntil idles the main looper in 10 ms steps for up to ten seconds, then asserts the
 * condition.
 */
package onboarding

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.callback.ProfileEditFragment
import app.countries.CountryPickerFragment
import app.di.Result
import app.di.ServiceLocator
import app.phone.PhoneEntryFragment
import app.util.Event
import app.profile.therapists.TherapistListFragment
import app.profile.usecases.LogoutUseCase
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.IoDispatchers
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.startApp
import net.zennorel.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import smsverify.ConfirmSmsFragment
import standin.StandInServer

/** Sign-up from the start: onboarding, phone entry, SMS code and the new profile, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Set by start in each test; helpers that read current need it set first.
     */
    private lateinit var activity: MainActivity

    private fun start() {
        activity = startApp()
    }

    // The tests share the app's parts: a test that signed in signs out, so the next starts anew
    @After
    fun signOut() = runBlocking {
        // Without an access token the test never signed in, so there is nothing to undo.
        if (ServiceLocator.getAuthRepository(app).getAccessToken() == null) return@runBlocking
        LogoutUseCase(
            ServiceLocator.getAuthRepository(app), ServiceLocator.getProfileRepository(app),
            ServiceLocator.getSocketRepository(app, app.applicationScope), ServiceLocator.getSupportManager(app),
            ServiceLocator.getErrorLogger(app), ServiceLocator.getUserProfileRepository(app), IoDispatchers
        ).logout()
        // Makes runBlocking return Unit, so the @After method has the void signature JUnit
        // expects.
        Unit
    }

    /**
     * The fragment the activity's navigator shows now, read fresh on each use.
     */
    private val current get() = activity.fragmentNavigator.getCurrentFragment()

    // Runs the main looper until the condition holds (the app's IO work runs on other threads)
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post their results to the main looper.
            Thread.sleep(10)
        }
        // Asserting after the loop turns a timeout into a test failure.
        assertTrue(condition())
    }

    /**
     * Views are looked up in the current fragment's view, so the lookup follows screen changes.
     */
    private fun <T : View> view(id: Int): T = current!!.requireView().findViewById(id)

    /**
     * The latest dialog's description text, or null when no dialog is showing or it has no
     * description view.
     */
    private fun shownMessage(): String? = ShadowDialog.getLatestDialog()
        ?.takeIf(Dialog::isShowing)?.findViewById<TextView>(R.id.description)?.text?.toString()

    private fun openPhoneEntry() {
        start()
        view<View>(R.id.buttonOnboardingStart).performClick()
        idleUntil { current is PhoneEntryFragment }
        // The country detected on opening (the stand-in's list, Spain when the device names none)
        idleUntil { (current as PhoneEntryFragment).viewModel.currentCountry.value != null }
    }

    // On the phone entry: the number is sent, the SMS code screen opens
    private fun enterPhone(phone: String) {
        view<EditText>(R.id.textPhone).setText(phone)
        // Idling lets the typed number be handled before Next is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        view<View>(R.id.buttonNext).performClick()
    }

    /**
     * The code is the text after "code " in the newest log line that starts with SMS.
     */
    private fun lastCode() = server.log.last { it.startsWith("SMS") }.substringAfter("code ")

    private fun signUp(phone: String) {
        openPhoneEntry()
        enterPhone(phone)
        // Waiting for both the screen and this number's SMS line means lastCode reads the code
        // sent to this number.
        idleUntil { current is ConfirmSmsFragment && server.log.any { it.startsWith("SMS to +34$phone") } }
        view<EditText>(R.id.pinView).setText(lastCode())
        idleUntil { current is ProfileEditFragment }
    }

    @Test
    fun onboardingPagesThenTheStartButtonOpensThePhoneEntry() {
        start()
        val pager = view<ViewPager2>(R.id.viewPagerOnboarding)
        val button = view<ExtendedFloatingActionButton>(R.id.buttonOnboardingStart)
        // The onboarding has four pages, and the start button begins extended.
        assertEquals(4, pager.adapter!!.itemCount)
        assertTrue(button.isExtended)

        // Moving to the last page shrinks the start button.
        pager.currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isExtended)

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current is PhoneEntryFragment)
    }

    @Test
    fun phoneEntryFindsTheCountryPicksOneAndRegistersTheUserButNotABannedOne() {
        openPhoneEntry()
        val fragment = current as PhoneEntryFragment
        // No error line before anything was typed; an unknown error (a failure with no message) shows it
        assertFalse(view<View>(R.id.txtErrorEvent).isShown)
        // Setting Event(true) on the view model's unknownErrorEvent shows the error line without
        // any server call.
        fragment.viewModel.unknownErrorEvent.value = Event(true)
        assertTrue(view<View>(R.id.txtErrorEvent).isShown)

        // The dial code typed finds its country
        view<EditText>(R.id.textPhone).setText("+49")
        // The country field shows the dial code without the plus sign.
        idleUntil { view<TextView>(R.id.txtCountry).text.toString() == "49" }

        // The picker, searched by name
        view<View>(R.id.imgCountries).performClick()
        idleUntil { current is CountryPickerFragment }
        val list = view<RecyclerView>(R.id.countries_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        view<SearchView>(R.id.search_view).setQuery("Spa", false)
        // Searching "Spa" narrows the list to a single country.
        idleUntil { list.adapter!!.itemCount == 1 }
        // Laid out as on a screen, so the filtered row has its view
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The identity check means the picker closed and the same phone entry fragment is current
        // again.
        idleUntil { current === fragment }
        // Spain's dial code, 34, is now shown.
        assertEquals("34", view<TextView>(R.id.txtCountry).text.toString())

        // The server answers this number with a ban, so a dialog shows the message and no SMS
        // screen opens.
        enterPhone("600000666")
        idleUntil { shownMessage() != null }
        assertEquals("This account is banned", shownMessage())
        // Dismissing the dialog makes shownMessage return null again for the next attempt.
        ShadowDialog.getLatestDialog().dismiss()

        enterPhone("600123456")
        idleUntil { current is ConfirmSmsFragment }
        // The server logs a registration for the new number.
        assertTrue(server.log.any { it.startsWith("registered +34600123456 as ") })
    }

    @Test
    fun theSmsCodeLogsInAfterAWrongOneIsRefused() {
        openPhoneEntry()
        enterPhone("600222333")
        idleUntil { current is ConfirmSmsFragment && server.log.any { it.startsWith("SMS to +34600222333") } }
        val code = lastCode()
        val pinView = view<EditText>(R.id.pinView)

        // Whichever of 1111 and 2222 differs from the real code is entered, so the first try is
        // always wrong.
        pinView.setText(if (code == "1111") "2222" else "1111")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The expected title comes from the string resource, so it matches the app's text in any
        // locale.
        assertEquals(
            app.getString(R.string.sms_code_invalid),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString()
        )
        ShadowDialog.getLatestDialog().dismiss()

        pinView.setText(code)
        idleUntil { current is ProfileEditFragment }
        // An access token after the right code shows that the login stored one.
        assertNotNull(ServiceLocator.getAuthRepository(app).getAccessToken())
    }

    @Test
    fun theNewProfileIsSavedAndTheFirstChoiceOfATherapistOpens() {
        signUp("600444555")

        view<EditText>(R.id.etNickname).setText("Alba")
        view<EditText>(R.id.etEmail).setText("alba@example.com")
        // The date is typed as day, month and year digits and read back below as 1 February 1990.
        view<EditText>(R.id.etDob).setText("01021990")
        // Idling lets the typed fields be handled before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle()
        view<View>(R.id.boSubmit).performClick()
        idleUntil { current is TherapistListFragment }

        val profile = runBlocking { ServiceLocator.getUserProfileRepository(app).getCurrentProfile() }
        // The cast to Result.Success fails the test if loading the profile failed.
        with((profile as Result.Success).data) {
            assertEquals("Alba", nickname)
            assertEquals("alba@example.com", email)
            assertEquals(java.time.LocalDate.of(1990, 2, 1), birthday!!.toLocalDate())
        }
    }

    companion object {
        /**
         * The lambda gives the server its current time from the system clock.
         */
        private val server = StandInServer { System.currentTimeMillis() }

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
