/*
 * Signs up a user whose chat already holds one therapist message, then opens that chat from the
 * chats tab. It checks the history, the therapist's name in the header, and a sent text, both on
 * screen and in the server log. Every check polls, because loading and sending finish off the main
 * thread.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The chat screen of a signed-up user, opened from the chats tab, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun chatShowsItsHistoryAndASentText() {
        server.therapistWrites("chat-1", "Hello, how are you?")
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()

        val list = openChatFromChatsTab(activity).recyclerMessages
        // The list's current texts are the failure message, so a timeout shows what the list held.
        assertTrue(texts(list).toString(), idleUntil { "Hello, how are you?" in texts(list) })
        // The header shows the therapist's name
        val name = activity.findViewById<TextView>(R.id.therapistName)
        // The expected name comes from the server's seed data for chat-1's therapist.
        assertTrue(idleUntil { name.isShown && name.text.toString() == "Laura Vidal" })

        activity.findViewById<EditText>(R.id.chat_edit_input).setText("Fine, thanks")
        activity.findViewById<View>(R.id.send_button).performClick()
        // The list shows only what fits (the planned session's line takes room above it): scrolled to the newest
        assertTrue(texts(list).toString(), idleUntil {
            // Scrolling inside the condition repeats on every poll, so a row added after an
            // earlier poll is still brought into view.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            "Fine, thanks" in texts(list) && server.log.contains("message from +34600123456 in chat-1: Fine, thanks")
        })
    }

    companion object {
        /**
         * Shared by the class's test and started before it by startServer.
         */
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
