/*
 * Walks a booking from start to finish. It signs up, opens the therapist's chat, opens the booking
 * sheet from the chat's button, picks a later time chip and books it. It then checks the chat
 * header, the server's session count and the calendar tab. chips collects the sheet's time chips
 * by walking the whole view tree under the slots recycler, so it finds a chip in any day row. The
 * test edits the server's account directly to give the user a balance before the sheet opens.
 */
package app.booking.sheet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.startApp
import net.zennorel.signUpWithProfile
import net.zennorel.texts
import net.zennorel.ui.chat.ChatFragment
import net.zennorel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Booking a session from the chat with its therapist, against the stand-in's schedules. */
@RunWith(RobolectricTestRunner::class)
class BookSessionTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // The time chips of the booking sheet's days
    private fun chips(activity: MainActivity): List<Chip> {
        // Recursive walk: a ViewGroup adds itself and all its descendants, and a leaf adds itself.
        // The chips are picked out afterwards.
        fun all(view: View): List<View> = if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
        // Empty while the slots recycler is not yet in the hierarchy, so callers can poll until
        // chips appear.
        return activity.findViewById<ViewGroup>(R.id.recycler_slots)?.let { all(it).filterIsInstance<Chip>() } ?: emptyList()
    }

    @Test
    fun bookATimeFromTheChat() {
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()
        openChatFromChatsTab(activity)
        // Sets the balance on the server before the sheet loads, so the booking is not refused for
        // lack of sessions.
        server.accounts.accountByPhone("+34600123456").sessionCount = 9
        val book = activity.findViewById<View>(R.id.button_profile_coupons_activate_now)
        idleUntil { book.isShown }
        book.performClick()
        // The sheet lists the days with their times, "now" first; the summary opens on it
        idleUntil { chips(activity).isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(activity.fragmentNavigator.getCurrentFragment() is BookingSlotSheet)
        val sheet = texts(activity.fragmentNavigator.getCurrentFragment()!!.view)
        assertTrue(sheet.toString(), "Laura Vidal" in sheet && "90 minutes" in sheet && sheet.any { it.startsWith("Today") })
        assertEquals("Now", chips(activity).first().text.toString())

        // A later time instead (well ahead of now): the summary closed, a free chip picked, two sessions' time booked
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Skips the checked chip and the "Now" chip, then takes the second of the rest, which
        // keeps the time well ahead of now.
        val chip = chips(activity).filter { !it.isChecked && it.text.toString() != "Now" }[1]
        chip.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val summary = ShadowDialog.getLatestDialog()
        // The button's text carries the length of the chosen slot.
        assertEquals(listOf("BOOK • 60 MIN"), texts(summary.findViewById(R.id.primary_button_book)))
        summary.findViewById<View>(R.id.primary_button_book).performClick()
        idleUntil { activity.fragmentNavigator.getCurrentFragment() is ChatFragment }

        // The chat tells of the next session, the calendar tab lists it, the sessions left went down
        val header = activity.findViewById<TextView>(R.id.text_header)
        idleUntil { header.isShown && header.text.contains(chip.text) }
        assertTrue(header.text.toString(), header.isShown && header.text.contains(chip.text))
        // The balance of 9 set above is 3 after the booking, which is what the server charged.
        assertEquals(3, server.accounts.accountByPhone("+34600123456").sessionCount)
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationCalendar
        // Chip text is in 12-hour US form. For example, "03:30 PM" parses to 15:30, so the
        // calendar must show "15:30 - 16:30".
        val start = LocalTime.parse(chip.text, DateTimeFormatter.ofPattern("hh:mm a", Locale.US))
        val range = "%s - %s".format(start, start.plusMinutes(60))
        idleUntil { range in texts(activity.fragmentNavigator.getCurrentFragment()?.view) }
        assertTrue(texts(activity.fragmentNavigator.getCurrentFragment()?.view).toString(), range in texts(activity.fragmentNavigator.getCurrentFragment()?.view))
    }

    companion object {
        /**
         * One server for this class, started before the app is created.
         */
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
