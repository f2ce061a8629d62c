/*
 * Covers three ways a booking fails. The server refuses a time taken meanwhile; the server refuses
 * for lack of sessions; and the app sees too little balance and never asks the server. A fragment
 * lifecycle callback counts every PriceFragment attached, which is how the test knows the price
 * screen opened, and server.log records what the server refused or booked. All steps share one
 * activity and one account, so their order matters: each step leaves the balance, the open dialogs
 * and the double-tap guard as the next step expects.
 */
package app.booking.sheet

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.purchases.PriceFragment
import com.google.android.material.chip.Chip
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneOffset
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.startApp
import net.zennorel.signUpWithProfile
import net.zennorel.texts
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

/** What a booking the stand-in refuses, or the balance can't cover, shows. */
@RunWith(RobolectricTestRunner::class)
class BookingRefusalsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Runs every task that is queued on the main looper now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun chips(activity: MainActivity): List<Chip> {
        fun all(view: View): List<View> = if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
        return activity.findViewById<ViewGroup>(R.id.recycler_slots)?.let { all(it).filterIsInstance<Chip>() } ?: emptyList()
    }

    /**
     * True only when the newest dialog is showing and contains the book button, which tells the
     * summary apart from other dialogs.
     */
    private fun summaryShown() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.primary_button_book) != null

    // The chat's book button: the booking sheet, its summary open on the first time
    private fun openBooking(activity: MainActivity) {
        // The safe call covers the time before the chat layout has been inflated.
        idleUntil { activity.findViewById<View>(R.id.button_profile_coupons_activate_now)?.isShown == true }
        activity.findViewById<View>(R.id.button_profile_coupons_activate_now).performClick()
        idleUntil { summaryShown() }
    }

    /**
     * Taps book on the newest dialog. Callers make sure that dialog is the summary.
     */
    private fun book() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.primary_button_book).performClick()
    }

    @Test
    fun refusedBookings() {
        signUpWithProfile(app, server, "600123456")
        val activity = startApp()
        openChatFromChatsTab(activity)
        val account = server.accounts.accountByPhone("+34600123456")
        // Three sessions, so the first attempt reaches the server and is not stopped by the app's
        // balance check.
        account.sessionCount = 3
        // The price screens the app opens
        var priceScreens = 0
        // With false, only this manager's fragments are counted, not nested child fragments.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is PriceFragment) priceScreens++
            }
        }, false)
        openBooking(activity)

        // Another client takes the time meanwhile: the stand-in refuses it, the sheet tells of the taken time
        server.booking.occupy("expert-1", LocalDateTime.now(ZoneOffset.UTC), 10)
        book()
        idleUntil { "The session could not be booked. Please try again." in texts(ShadowDialog.getLatestDialog().window?.decorView) }
        assertTrue("The session could not be booked. Please try again." in texts(ShadowDialog.getLatestDialog().window?.decorView))
        // The server's log line names the account and a refusal code.
        assertTrue(server.log.any { it.startsWith("refused +34600123456: 9010") })
        ShadowDialog.getLatestDialog().dismiss()
        // A second tap counts after the sheet's 1.5 s guard against double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The sessions were spent elsewhere: the stand-in refuses a later time, the price screen opens
        account.sessionCount = 0
        // Closes every dialog still shown, so the next summary becomes the latest dialog.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        chips(activity).filter { !it.isChecked && it.text.toString() != "Now" }[1].performClick()
        idleUntil { summaryShown() }
        book()
        // The refusal opens the price screen once, which the lifecycle callback counts.
        idleUntil { priceScreens == 1 }
        assertEquals(1, priceScreens)
        assertTrue(server.log.any { it.startsWith("refused +34600123456: 9027") })
        // Neither attempt produced a booking.
        assertTrue(server.log.none { it.contains("booked with") })

        // Too little balance as the app shows it: the price screen opens without asking the stand-in
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        openBooking(activity)
        book()
        idleUntil { priceScreens == 2 }
        assertEquals(2, priceScreens)
        // Still two refusals: the third attempt never reached the server, yet a second price
        // screen opened.
        assertEquals(2, server.log.count { it.startsWith("refused") })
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
