/*
 * Follows one session in chat-1. It is booked from the chat's activate button, started by the
 * server, extended from the call button and ended by the therapist. The account's sessionCount on
 * the server is set to 3 before each booking attempt, so every attempt has sessions to spend.
 * summaryButton waits for the booking sheet's primary button and returns it, and serves both
 * booking and extending. Timer texts are matched only by prefix, because the seconds keep moving.
 */
package net.zennorel.ui.chat

import android.view.View
import android.widget.TextView
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.startApp
import net.zennorel.signUpWithProfile
import net.zennorel.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** A session in the chat: booked for now, it begins (over the socket), counts down, is extended and ends. */
@RunWith(RobolectricTestRunner::class)
class SessionCountdownTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // The summary's button of the booking sheet, once it shows: book or extend
    private fun summaryButton(): View {
        // Only a dialog that is showing counts, so a dismissed sheet from an earlier step is
        // passed over.
        idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.primary_button_book) != null }
        return ShadowDialog.getLatestDialog().findViewById(R.id.primary_button_book)
    }

    @Test
    fun sessionCountsDownIsExtendedAndEnds() {
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()
        openChatFromChatsTab(activity)
        val account = server.accounts.accountByPhone("+34600123456")
        account.sessionCount = 3
        val book = activity.findViewById<View>(R.id.button_profile_coupons_activate_now)
        idleUntil { book.isShown }
        book.performClick()
        summaryButton().performClick()

        // Back in the chat, the session begins: its countdown runs
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment }
        val timer = activity.findViewById<TextView>(R.id.text_chat_session_timer)
        val status = activity.findViewById<TextView>(R.id.text_session_status)
        // "Time left: 29:" means a 30-minute countdown has run for less than a minute.
        idleUntil { timer.isShown && timer.text.startsWith("Time left: 29:") }
        assertTrue(timer.text.toString(), timer.isShown && timer.text.startsWith("Time left: 29:"))
        assertTrue(status.text.toString(), status.text == "Your session is in progress.")

        // Extended by a session's length from the chat's call button
        account.sessionCount = 3
        val call = activity.findViewById<View>(R.id.image_call)
        idleUntil { call.isShown }
        call.performClick()
        val extend = summaryButton()
        // While a session runs, the sheet's button reads EXTEND with the session length.
        assertTrue(texts(extend) == listOf("EXTEND • 30 MIN"))
        extend.performClick()
        // Extending adds 30 minutes to what is left, so 29:xx becomes 59:xx.
        idleUntil { timer.text.startsWith("Time left: 59:") }
        assertTrue(timer.text.toString(), timer.text.startsWith("Time left: 59:"))

        // The therapist ends it: the end shows, the countdown goes
        server.booking.therapistEndsSession("chat-1")
        // Waits for the status text and the hidden timer together, then asserts each separately.
        idleUntil { status.text == "Your session has ended." && !timer.isShown }
        assertTrue(status.text.toString(), status.text == "Your session has ended.")
        assertFalse(timer.isShown)

        // An ended session can't be extended: the stand-in refuses, the sheet says so
        account.sessionCount = 3
        call.performClick()
        summaryButton().performClick()
        val message = "The session could not be booked. Please try again."
        // The refusal shows inside the sheet, so the texts are read from the latest dialog's decor
        // view.
        idleUntil { message in texts(ShadowDialog.getLatestDialog().window?.decorView) }
        assertTrue(message in texts(ShadowDialog.getLatestDialog().window?.decorView))
        // The server logs the refusal with the caller's full number and a refusal code.
        assertTrue(server.log.any { it.startsWith("refused +34600123456: 8027") })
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
