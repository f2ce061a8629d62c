/*
 * Follows an open chat as the server pushes events: the therapist typing, a new message and a read
 * mark, then the unread count on the chats tab. Each step acts through server.chatLive or
 * server.therapistWrites. It then waits with idleUntil for a view or the server log to show the
 * result, so the order of the waits is what the test checks.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.chat.HomeFragment
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.rows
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
import standin.StandInServer

/** An open chat follows the socket: the therapist typing and writing, read marks; the chats tab counts what is unread. */
@RunWith(RobolectricTestRunner::class)
class ChatLiveTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun anOpenChatFollowsTheSocket() {
        signUpWithProfile(app, server, "600123461")
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)
        val list = chat.recyclerMessages

        // The therapist types, then the message shows in the open chat and the typing stops
        val typing = activity.findViewById<View>(R.id.typing_view)
        server.chatLive.therapistTypes("chat-1")
        assertTrue(idleUntil(20) { typing.isShown })
        // The typing view must hide once the message lands; both conditions share one wait, so
        // neither passes without the other.
        server.therapistWrites("chat-1", "Are you there?")
        assertTrue(idleUntil(20) { "Are you there?" in texts(list) && !typing.isShown })
        // The open chat marks it read
        assertTrue(idleUntil(20) { server.log.any { it.startsWith("+34600123461 read") } })

        // The user's message gets its second tick once the therapist reads it
        activity.findViewById<EditText>(R.id.chat_edit_input).setText("Yes, here")
        activity.findViewById<View>(R.id.send_button).performClick()
        assertTrue(idleUntil(20) { server.log.contains("message from +34600123461 in chat-1: Yes, here") })
        // The therapist reads it once the app has the server's copy
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it.message.data == "Yes, here" && it.message.uuid != null } })
        server.chatLive.therapistReads("chat-1")
        // Looked up on every try, since the row changes as the list scrolls; it is null while the
        // row is off screen.
        fun tick() = rows(list).firstOrNull { "Yes, here" in texts(it) }?.findViewById<ImageView>(R.id.item_message_status)
        // The list shows only what fits (the planned session's line takes room above it): scrolled to the newest
        assertTrue(idleUntil(20) {
            // The scroll sits inside the retried block so it repeats on each try, because new
            // items can push the row out of view.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // The tick is matched by the resource its drawable was created from, so any other
            // status icon keeps the wait going.
            tick()?.let { shadowOf(it.drawable).createdFromResId } == R.drawable.ic_ok_double
        })

        // Back on the chats tab, the chat's row counts what the therapist writes
        activity.findViewById<View>(R.id.chat_btn_menu).performClick()
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is HomeFragment })
        // The tab's refresh of the chats is in before the therapist writes
        val chats = (activity.fragmentNavigator.getCurrentFragment() as HomeFragment).getChatViewModel()
        assertTrue(idleUntil { !chats.isLoading })
        // A lambda, so each read finds the badge view as it is at that moment, since it may be
        // absent until the first unread message.
        val badge = { activity.findViewById<TextView>(R.id.badge) }
        server.therapistWrites("chat-1", "Still there?")
        assertTrue(idleUntil(20) { badge()?.isShown == true && badge().text == "1" })
        server.therapistWrites("chat-1", "Let's talk tomorrow")
        // The same badge counts on from 1 to 2 with the second unread message.
        assertTrue(idleUntil(20) { badge().text == "2" })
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
