/*
 * Checks how the therapist screens handle failing or empty answers from the StandInServer. A
 * refused assignment shows the HTTP status in a dialog, a topic and language that nobody matches
 * leave the list empty, and a deep link to an unknown therapist leaves the profile with a retry
 * button and a blank name. Each test signs up with its own phone number on the class's shared
 * server, so log entries can be told apart by phone. startOnTheList relies on the therapist list
 * being the first screen after sign-up and returns that screen's view.
 */
package app.profile.therapists

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.rowWith
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The therapist calls' refusals and empty answers as the screens take them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TherapistErrorsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    private fun startOnTheList(phone: String): View {
        signUpWithProfile(app, server, phone)
        val activity = startApp()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        // !! and requireView fail at once if the list screen has no fragment or view.
        return activity.fragmentNavigator.getCurrentFragment()!!.requireView()
    }

    /**
     * This is the therapist RecyclerView inside a list screen's view.
     */
    private fun View.therapists() = findViewById<RecyclerView>(R.id.recycler_therapists)

    @Test
    fun aRefusedChoiceShowsTheError() {
        // Miguel is in a session: the stand-in refuses to assign him
        val list = startOnTheList("600300501").therapists()
        assertTrue(idleUntil { rowWith(list, "Miguel Torres") != null })
        rowWith(list, "Miguel Torres")!!.findViewById<View>(R.id.bookButton).performClick()
        // The first choice is tried twice, two seconds apart on the main looper's clock, which is moved on here
        assertTrue(idleUntil {
            // idleFor moves the main looper's clock 100 ms on each turn, so the two seconds
            // between tries pass after about twenty turns instead of in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowDialog.getLatestDialog()?.isShowing == true
        })
        // The dialog's decor view holds every text the dialog shows, the error message included.
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("HTTP 400") })
        // Neither try was logged as an assignment for expert-4.
        assertTrue(server.log.none { it.startsWith("therapist expert-4 assigned") })
    }

    @Test
    fun aTopicAndLanguageNoOneFitsEmptyTheList() {
        // Sleep, in Portuguese: no one
        val screen = startOnTheList("600300502")
        val therapists = screen.therapists()
        // The full list must load before a topic is picked, or the later empty check could see the
        // list before its first load.
        assertTrue(idleUntil { rowWith(therapists, "Laura Vidal") != null })
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { "Sleep" in texts(it.customView) }.view.performClick()
        screen.findViewById<View>(R.id.button_languages).performClick()
        // The picker is used only once its RecyclerView has laid out three language rows.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_languages)?.childCount == 3 })
        val picker = ShadowDialog.getLatestDialog()
        rowWith(picker.findViewById(R.id.recycler_languages), "Português")!!.performClick()
        // button_send applies the language picked and closes the choice.
        picker.findViewById<View>(R.id.button_send).performClick()
        // Once the list is loaded again (its progress bar gone), it holds no one
        val progress = screen.findViewById<View>(R.id.progressBarLoading)
        // All three must hold at once: the server has received the languages for this phone, the
        // adapter holds no items, and the progress bar is hidden, so an empty adapter seen before
        // the reload cannot pass.
        assertTrue(idleUntil { server.log.any { it.startsWith("languages of +34600300502") } && therapists.adapter!!.itemCount == 0 && !progress.isShown })
        // Once the adapter is empty, no row views may remain laid out either.
        assertTrue(idleUntil(2) { therapists.childCount == 0 })
    }

    @Test
    fun aProfileThatFailsToLoadOffersToTryAgain() {
        // A link to a therapist the server does not know
        signUpWithProfile(app, server, "600300503")
        // The app is started with a VIEW intent whose uri names the profile expert-99.
        val activity = startApp(Intent(Intent.ACTION_VIEW, Uri.parse("zennorel://profile?uuid=expert-99")))
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistProfileFragment })
        val profile = activity.fragmentNavigator.getCurrentFragment()!!.requireView()
        // The retry button shows only after the profile load has failed.
        assertTrue(idleUntil { profile.findViewById<View>(R.id.btn_retry_profile).isShown })
        // tv_name is a single TextView, so texts returns one entry, and that entry is empty
        // because no name was loaded.
        assertTrue(texts(profile.findViewById(R.id.tv_name)) == listOf(""))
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
