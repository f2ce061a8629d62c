package net.zennorel.ui.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.Result
import app.di.ServiceLocator
import app.profile.therapists.TherapistListFragment
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.signUpThroughRepositories
import net.zennorel.startApp
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The chat screen of a signed-up user, opened through the app's navigator, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // Phone entry and SMS code through the registration repository, as ServiceLocatorTest does
    private fun signUp() = runBlocking {
        signUpThroughRepositories(app, server)
        val created = ServiceLocator.getUserProfileRepository(app).createProfile("Ana", "ana@example.com", null, LocalDate.of(1990, 5, 17), 2, false)
        assertTrue(created is Result.Success)
    }

    private fun start() = startApp()

    // Idles the main looper until [done] holds (the app's IO work runs on other threads)
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun chatShowsItsHistoryAndASentText() {
        server.therapistWrites("chat-1", "Hello, how are you?")
        signUp()
        val activity = start()
        // The first screen follows the profile status (then the chat opens over it)
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment }

        activity.fragmentNavigator.showChat("chat-1", false)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<View>(R.id.recycler_chat_messages)
        idleUntil { "Hello, how are you?" in texts(list) }
        assertTrue(texts(list).toString(), "Hello, how are you?" in texts(list))

        activity.findViewById<EditText>(R.id.chat_edit_input).setText("Fine, thanks")
        activity.findViewById<View>(R.id.send_button).performClick()
        // The list shows only what fits (the planned session's line takes room above it): scrolled to the newest
        idleUntil {
            (list as RecyclerView).scrollToPosition(list.adapter!!.itemCount - 1)
            server.log.any { it.startsWith("message from") } && "Fine, thanks" in texts(list)
        }
        assertTrue(server.log.contains("message from +34600123456 in chat-1: Fine, thanks"))
        assertTrue(texts(list).toString(), "Fine, thanks" in texts(list))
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
