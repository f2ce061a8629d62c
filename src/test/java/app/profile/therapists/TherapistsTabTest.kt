/*
 * Follows a new user's first choice of therapist on the list screen that opens after sign-up. With
 * all topics the list includes the therapists of the day, and picking the Sleep topic narrows it.
 * Picking English in the languages picker narrows it again and sends the choice to the server, and
 * tapping a therapist's book button assigns them and opens the chat. Each filter step waits until
 * one row has appeared and another has gone at the same time, so a list caught between loads does
 * not pass.
 */
package app.profile.therapists

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.rowWith
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import net.zennorel.ui.chat.ChatFragment
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The first choice of a therapist after sign-up (the therapists tab's screen), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TherapistsTabTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun topicAndLanguageNarrowTheListAndTheChosenTherapistsChatOpens() {
        signUpWithProfile(app, server, "600300001")
        val activity = startApp()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        val screen = activity.fragmentNavigator.getCurrentFragment()!!.requireView()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_therapists)
        // The full list has to load before any filter is applied.
        assertTrue(idleUntil { rowWith(list, "Laura Vidal") != null })
        // All topics: the therapists of the day among them
        assertTrue(texts(list).toString(), "Therapists of the day" in texts(list))

        // The topic "Sleep": Diego and Clara, not Laura
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { "Sleep" in texts(it.customView) }.view.performClick()
        // Both conditions must hold together, so the old list before the reload cannot pass.
        assertTrue(idleUntil { rowWith(list, "Diego Moreno") != null && rowWith(list, "Laura Vidal") == null })
        // Checked once the wait is over, since this row comes with the same filtered result.
        assertTrue(rowWith(list, "Clara Ruiz") != null)

        // Therapists who speak English: Clara, not Diego
        screen.findViewById<View>(R.id.button_languages).performClick()
        // The picker is used only once its RecyclerView has laid out three language rows.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_languages)?.childCount == 3 })
        val picker = ShadowDialog.getLatestDialog()
        rowWith(picker.findViewById(R.id.recycler_languages), "English")!!.performClick()
        // button_send applies the language picked.
        picker.findViewById<View>(R.id.button_send).performClick()
        assertTrue(idleUntil { rowWith(list, "Diego Moreno") == null && rowWith(list, "Clara Ruiz") != null })
        // The server logs the chosen language by its id.
        assertTrue(server.log.contains("languages of +34600300001: lang-en"))

        // Choosing Clara assigns her; her chat arrives over the socket and opens
        rowWith(list, "Clara Ruiz")!!.findViewById<View>(R.id.bookButton).performClick()
        // Waits until the navigator shows ChatFragment.
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment })
        // The assignment logged for this phone is expert-5, and the whole log is the failure
        // message.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("therapist expert-5 assigned to +34600300001") })
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
