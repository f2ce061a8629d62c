/*
 * Runs the chat's limit path against a server whose clock the test can move forward. The server
 * limits chat-1 to one message, and the counter above the input follows it from 1 to 0. A second
 * send is refused and stays in the list with state ERROR and its error view shown. Moving the
 * server's clock on by ten minutes lets a tap on that view send the same text again, after which
 * the server logs it and the error view hides.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.chat2.MessageState
import app.chat2.OutgoingMessage
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.rows
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The chat's error paths: the message limit reached, and a refused message sent again. */
@RunWith(RobolectricTestRunner::class)
class ChatLimitTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun aMessagePastTheLimitIsRefusedThenResent() {
        signUpWithProfile(app, server, "600123462")
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)
        val list = chat.recyclerMessages
        val input = activity.findViewById<EditText>(R.id.chat_edit_input)
        val count = activity.findViewById<TextView>(R.id.msg_count_text_view)

        // The chat is limited to one message; the input counts it
        server.chatLive.limitMessages("chat-1", 1)
        assertTrue(idleUntil(20) { count.isShown && count.text == "Messages left: 1" })
        input.setText("One question")
        activity.findViewById<View>(R.id.send_button).performClick()
        assertTrue(idleUntil(20) { server.log.contains("message from +34600123462 in chat-1: One question") })
        assertTrue(idleUntil(20) { count.text == "Messages left: 0" })

        // Past the limit the server refuses: the message stays with its error mark
        input.setText("And another")
        activity.findViewById<View>(R.id.send_button).performClick()
        // Null while the message's row is not laid out; the row is looked up again on every call.
        fun error() = rows(list).firstOrNull { "And another" in texts(it) }?.findViewById<View>(R.id.item_error_view)
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it is OutgoingMessage && it.message.data == "And another" && it.state == MessageState.ERROR } })
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil { error()?.isShown == true })
        // The refused text never reached the server's log, so the error mark comes from the
        // refusal and not from a late send.
        assertFalse(server.log.contains("message from +34600123462 in chat-1: And another"))

        // Once the limit's time is over, tapping the mark sends it again
        later += 10 * 60 * 1000L
        // The server's clock is now 600000 ms ahead; the clock reads later on each call, so the
        // resend is judged at the later time.
        error()!!.performClick()
        assertTrue(idleUntil(20) { server.log.contains("message from +34600123462 in chat-1: And another") })
        assertTrue(idleUntil(20) { error()?.isShown == false })
    }

    companion object {
        // The server's clock runs [later] ahead of this one
        @Volatile
        private var later = 0L
        /**
         * later is volatile because the test thread writes it while this clock lambda may read it
         * from the server's own thread.
         */
        private val server = StandInServer { System.currentTimeMillis() + later }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
