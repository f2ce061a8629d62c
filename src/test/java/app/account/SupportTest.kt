package app.account

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.policy.PolicyFragment
import com.freshchat.consumer.sdk.ConversationActivity
import com.freshchat.consumer.sdk.Freshchat
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.lifecycleOf
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The legal pages and the support conversation, through the account screen. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun thePolicyOpensAndSupportOpensTheConversationWhoseIdReachesTheServer() {
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()
        activity.tab<AccountFragment>(R.id.destinationAccount)
        // This idleUntil returns whether the condition held, so a timeout fails the assertion.
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.profile_display_phone)?.text == "+34600123456" })

        activity.findViewById<View>(R.id.policy_container).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is PolicyFragment })
        val policy = activity.fragmentNavigator.getCurrentFragment()!!.requireView()
        // The title must be the privacy policy string, and some page must have loaded.
        assertEquals(activity.getString(R.string.setting_privacy_policy), policy.findViewById<Toolbar>(R.id.policy_toolbar).title)
        assertTrue(shadowOf(policy.findViewById<WebView>(R.id.policy_web_view)).lastLoadedUrl != null)
        activity.onBackPressedDispatcher.onBackPressed()
        // The account screen is back once language_container is present again.
        assertTrue(idleUntil { activity.findViewById<View>(R.id.language_container) != null })

        // "Support": the support SDK's conversation screen opens over the app, and the user writes
        activity.findViewById<View>(R.id.language_container).performClick()
        // Robolectric only records the start request; the conversation is built from this intent
        // below.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, opened.component!!.className)
        val main = lifecycleOf(activity)
        // Pausing and stopping the main activity mimics it being covered; the restart sequence
        // later mirrors the return.
        main.pause().stop()
        val conversation = Robolectric.buildActivity(ConversationActivity::class.java, opened).setup().get()
        val screen = conversation.window.decorView
        // Collects every view of the given class in the tree by recursion; single then requires
        // exactly one text field and one button.
        fun <T : View> views(type: Class<T>, view: View = screen): List<T> = when {
            type.isInstance(view) -> listOf(type.cast(view)!!)
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { views(type, view.getChildAt(it)) }
            else -> emptyList()
        }
        views(EditText::class.java).single().setText("I can't find my booked session")
        views(Button::class.java).single().performClick()
        // The sent text must appear somewhere in the conversation's view tree.
        assertTrue(texts(screen).contains("I can't find my booked session"))

        // Back in the app: the conversation's id reaches the server
        conversation.finish()
        main.restart().start().resume()
        // The id is read from the SDK after the return, and the server log must contain it for
        // this phone number.
        val restoreId = Freshchat.getInstance(app).user.restoreId
        assertTrue(idleUntil { server.log.contains("support id of +34600123456: $restoreId") })
    }

    companion object {
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
