package app.account

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import app.languages.LanguagesFragment
import app.policy.PolicyFragment
import com.google.firebase.messaging.RemoteMessage
import garrodex.calendar.DreamCalendarFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.push.PbMessagingService
import net.zennorel.signUpThroughRepositories
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.ui.main.MainActivity
import net.zennorel.ui.passcode.PasscodeFragment
import onboarding.OnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The account jobs through the account screen, and the background entries: a push and a deep link. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * The Robolectric application as App; the ServiceLocator lookups in the tests take it.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    // Phone entry and SMS code through the registration repository, as ServiceLocatorTest does
    private fun signUp() = runBlocking { signUpThroughRepositories(app, server) }

    // Runs the main looper until the condition holds (the app's requests run on IO threads)
    private fun idleUntil(condition: () -> Boolean) {
        // Polls for up to ten seconds; on timeout the loop just ends, and the assertions that
        // follow report the failure.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives IO threads time to post their results to the main looper.
            Thread.sleep(10)
        }
        // One more idle after the condition holds runs whatever the last result posted, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(intent: Intent? = null) = startApp(intent)

    // A signed-up user with a profile on the account tab, tapped once the start screen has opened
    private fun openAccount(): MainActivity {
        // The account screen shows this number as +34600123456; waiting for that text means the
        // profile has loaded.
        signUpWithProfile(app, server, "600123456")
        val activity = start()
        activity.tab<AccountFragment>(R.id.destinationAccount)
        idleUntil { activity.findViewById<TextView>(R.id.profile_display_phone)?.text == "+34600123456" }
        return activity
    }

    private fun MainActivity.click(id: Int) {
        // Looks the id up only inside the current fragment's view, then idles once so that the
        // click's navigation runs.
        fragmentNavigator.getCurrentFragment()!!.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickingALanguageSetsTheAppLocaleAndSendsIt() {
        val activity = openAccount()

        activity.click(R.id.add_container)
        val fragment = activity.fragmentNavigator.getCurrentFragment() as LanguagesFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the list makes it create its rows; without a layout it has no
        // children, and first would throw NoSuchElementException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "español" }
        row.performClick()
        // Waits for the application locale to become Spanish before checking the exact tag list.
        idleUntil { !AppCompatDelegate.getApplicationLocales().isEmpty && AppCompatDelegate.getApplicationLocales()[0]!!.language == "es" }

        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The language reaches the server asynchronously, so its log line is awaited before the
        // exact entry is checked.
        idleUntil { server.log.any { it.startsWith("language of +34600123456") } }
        assertTrue(server.log.contains("language of +34600123456: es"))
    }

    @Test
    fun aPasscodeSetThroughTheScreensIsStoredLocked() {
        val activity = openAccount()

        // Two taps on car_container, then one on bt_action, reach the passcode screen.
        activity.click(R.id.car_container)
        activity.click(R.id.car_container)
        activity.click(R.id.bt_action)
        val fragment = activity.fragmentNavigator.getCurrentFragment() as PasscodeFragment
        val keypad = fragment.requireView().findViewById<GridLayout>(R.id.fragment_pin_code_keypad)
        // The keypad keys are the Buttons in the grid, each found by the digit its text starts
        // with.
        val digits = (0 until keypad.childCount).map { keypad.getChildAt(it) }.filterIsInstance<Button>()
        // The code is typed twice; after each entry, 300 ms of idle lets any delayed handling of
        // the full code run.
        repeat(2) {
            "2580".forEach { digit -> digits.first { it.text.startsWith(digit) }.performClick() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }

        // The stored token must be exactly the code followed by :false.
        assertEquals("2580:false", ServiceLocator.getProfileRepository(app).getToken())
        assertTrue(activity.fragmentNavigator.getCurrentFragment() !is PasscodeFragment)
    }

    @Test
    fun termsOpenThePolicyScreenWithTheTermsPage() {
        val activity = openAccount()

        activity.click(R.id.terms_container)

        val fragment = activity.fragmentNavigator.getCurrentFragment() as PolicyFragment
        val view = fragment.requireView()
        assertEquals("Terms of Service", view.findViewById<Toolbar>(R.id.policy_toolbar).title)
        // Only checks that some page was loaded, not which one.
        assertNotNull(shadowOf(view.findViewById<WebView>(R.id.policy_web_view)).lastLoadedUrl)
    }

    @Test
    fun logoutClearsTheSessionAndShowsTheOnboarding() {
        val activity = openAccount()

        activity.click(R.id.feedback_container)
        // The confirm button of the dialog opened by feedback_container performs the logout.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_confirm).performClick()
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is OnboardingFragment }

        assertTrue(activity.fragmentNavigator.getCurrentFragment() is OnboardingFragment)
        assertNull(ServiceLocator.getAuthRepository(app).getAccessToken())
    }

    @Test
    fun aPushPostsANotificationThatOpensTheApp() {
        val service = Robolectric.buildService(PbMessagingService::class.java).create().get()
        // Wraps a JSON string as the message data field, which is what onMessageReceived reads.
        fun push(message: String) = service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("message", message).build())

        push("""{"type":"SESSION_BOOKED","title":"Session booked","body":"Tomorrow at 10:00","tag":"booked-1","payload":{"chatUuid":"chat-1"}}""")

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Session booked", notification.extras.getString(Notification.EXTRA_TITLE))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("OPEN_ACTIVE_CHAT", intent.getStringExtra("EXTRA_PUSH_ACTION"))
        // The payload's chatUuid must arrive as the CHAT_UUID extra, and SESSION_BOOKED as the
        // OPEN_ACTIVE_CHAT action.
        assertEquals("chat-1", intent.getStringExtra("CHAT_UUID"))

        // Another chat's push beside it leaves the first one opening its own chat; one without a chat opens the app
        push("""{"type":"SESSION_BOOKED","title":"Session booked","body":"Today at 18:00","tag":"booked-2","payload":{"chatUuid":"chat-2"}}""")
        push("""{"type":"SESSION_BEGIN","title":"Your session begins","body":"Now","tag":"begin","payload":{}}""")
        // Keyed by body text, so the check does not depend on the order the notifications are
        // listed in.
        val opened = shadowOf(manager).allNotifications.associate {
            it.extras.getString(Notification.EXTRA_TEXT) to shadowOf(it.contentIntent).savedIntent.let { i -> i.getStringExtra("EXTRA_PUSH_ACTION") to i.getStringExtra("CHAT_UUID") }
        }
        // The push with an empty payload falls back to OPEN_APP with no CHAT_UUID extra.
        assertEquals(mapOf("Tomorrow at 10:00" to ("OPEN_ACTIVE_CHAT" to "chat-1"), "Today at 18:00" to ("OPEN_ACTIVE_CHAT" to "chat-2"), "Now" to ("OPEN_APP" to null)), opened)
    }

    @Test
    fun aDeepLinkOpensItsScreen() {
        // Signs up without a profile; the next step creates one.
        signUp()
        // A created profile: the user is choosing a therapist, a status whose deep links are handled
        runBlocking { ServiceLocator.getUserProfileRepository(app).updateProfile("Ana", null, null, null, false) }

        // Starts the app with a VIEW intent carrying the widget deep link, which must lead to the
        // dream calendar.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("zennorel://dream-widget")))
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is DreamCalendarFragment }

        assertTrue(activity.fragmentNavigator.getCurrentFragment() is DreamCalendarFragment)
    }

    companion object {
        /**
         * Shared by every test in this class; the tests look for their entries in its log with any
         * or contains.
         */
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
