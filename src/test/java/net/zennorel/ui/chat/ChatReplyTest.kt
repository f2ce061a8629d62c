/*
 * Drives a reply and a forward in chat-1 under Robolectric, against a StandInServer that is
 * started once per class. A therapist message is seeded, the user signs up, and the chat opens
 * from the chats tab; after that the test works only through views. The message menu opens with a
 * long press and is read from the latest AlertDialog. A reply is checked both on screen and in the
 * message maps the server stores. A forward is checked through the next activity the screen
 * started. The row helper returns null while the RecyclerView has not bound the message, so
 * callers poll it.
 */
package net.zennorel.ui.chat

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

/** Reply to a message and forward one from the message's menu; tapping a reply jumps to what it answers. */
@RunWith(RobolectricTestRunner::class)
class ChatReplyTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // The row of the message with [text], if the list shows it
    private fun row(chat: ChatFragment, text: String) = chat.messagesAdapter.items.indexOfFirst { it.message.data == text }
        .let { chat.recyclerMessages.findViewHolderForAdapterPosition(it)?.itemView }

    // A long press on the row opens its menu; the item with [title] is picked
    private fun menuItem(row: View, title: String) {
        // performLongClick returns true only when a long-click listener consumed the press, so a
        // row without a menu fails here at once.
        assertTrue(row.performLongClick())
        // Idling the main looper lets the menu dialog be posted and shown before
        // getLatestAlertDialog looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        // The titles are read from the dialog's list adapter in order, so the click below goes to
        // the position of the wanted title.
        val titles = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
        shadowOf(menu).clickOnItem(titles.indexOf(title))
        // The second idle runs what the chosen item posted, such as showing the reply bar or
        // starting an activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aReplyJumpsToItsMessageAndALinkIsForwarded() {
        // The message is queued before sign-up, so it is already in chat-1's history when the chat
        // first loads.
        server.therapistWrites("chat-1", "How did you sleep?")
        signUpWithProfile(app, server, "600123481")
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)
        assertTrue(idleUntil(20) { row(chat, "How did you sleep?") != null })

        // Reply from the message's menu: the reply bar shows it, the sent message carries it
        menuItem(row(chat, "How did you sleep?")!!, "Reply")
        assertTrue(activity.findViewById<View>(R.id.layout_reply).isShown)
        assertEquals("How did you sleep?", activity.findViewById<TextView>(R.id.text_input_reply_message).text.toString())
        // Fifteen more messages push the replied message up the list, so later only the jump can
        // bring it back into view.
        repeat(15) { server.therapistWrites("chat-1", "Note $it") }
        activity.findViewById<EditText>(R.id.chat_edit_input).setText("Badly, again")
        activity.findViewById<View>(R.id.send_button).performClick()
        // The server logs each received text with the sender's full number (+34 followed by the
        // digits used at sign-up) and the chat id; this line proves the send reached it.
        assertTrue(idleUntil(20) { server.log.contains("message from +34600123481 in chat-1: Badly, again") })
        @Suppress("UNCHECKED_CAST")
        val replied = server.messages.getValue("chat-1").last()["repliedMessage"] as Map<String, Any?>
        assertEquals("How did you sleep?", replied["data"])

        // At the bottom (the notes all in) the reply shows what it answers; tapping that jumps up to the message
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it.message.data == "Badly, again" && it.message.uuid != null } })
        // "Note 14" is the last of the notes numbered 0 to 14, so every note has arrived.
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it.message.data == "Note 14" } })
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        // Both conditions together mean the list sits at the bottom with the quoted message out of
        // view, so the jump has somewhere to go.
        assertTrue(idleUntil { row(chat, "Badly, again") != null && row(chat, "How did you sleep?") == null })
        val reply = row(chat, "Badly, again")!!.findViewById<View>(R.id.reply_layout)
        assertTrue("How did you sleep?" in texts(reply))
        reply.performClick()
        // The jumped-to row is marked by a ColorDrawable background in the fragment's bubbleColor;
        // the safe cast keeps the poll going while the row is unbound or has another background.
        assertTrue(idleUntil { row(chat, "How did you sleep?")?.let { (it.background as? ColorDrawable)?.color == chat.bubbleColor } == true })

        // Forward a link from its menu: it goes to the host's browser
        server.therapistWrites("chat-1", "https://example.org/sleep-diary")
        assertTrue(idleUntil(20) { chat.messagesAdapter.items.any { it.message.data == "https://example.org/sleep-diary" } })
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil { row(chat, "https://example.org/sleep-diary") != null })
        menuItem(row(chat, "https://example.org/sleep-diary")!!, "Forward")
        // nextStartedActivity takes the first intent the activity has started since the last
        // check.
        val forwarded = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, forwarded.action)
        assertEquals("https://example.org/sleep-diary", forwarded.dataString)
        // The reply bar, filled before the send, must be hidden by now.
        assertFalse(activity.findViewById<View>(R.id.layout_reply).isShown)
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the address the app must use, and setting it before any test runs
            // lets the app's clients reach this server.
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
