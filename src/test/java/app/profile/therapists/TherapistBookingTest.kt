/*
 * Signs up a user whose free first chat is already used, loads one therapist through the
 * repository, and opens another therapist's profile from the therapists tab. It then checks that
 * the profile's button carries the booking label and opens BookingSlotSheet, and that the server
 * logged an assignment for this phone. Every wait runs through idleUntil, and the failure messages
 * carry the profile's texts or the server log.
 */
package app.profile.therapists

import android.widget.TextView
import app.booking.sheet.BookingSlotSheet
import app.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.profileFromList
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.tab
import net.zennorel.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer

/** Booking a session from a therapist's profile when the free first chat is used up, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TherapistBookingTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun bookOpensTheBookingSheet() {
        // A user who has had their free chat (with Clara) and has nothing on the balance
        signUpWithProfile(app, server, "600300401")
        // The repository fetch runs before the app starts, and its result is not kept.
        runBlocking { ServiceLocator.getTherapistRepository(app, app.applicationScope).fetchTherapistById("expert-5") }
        val activity = startApp()
        activity.tab<TherapistListFragment>(R.id.destinationTherapists)
        val profile = activity.profileFromList("Diego Moreno")

        // Diego's chat comes blocked: the app opens the booking sheet
        val book = profile.findViewById<TextView>(R.id.btn_book)
        // The profile's texts are the failure message, printed only if the button never shows the
        // booking label while visible.
        assertTrue(texts(profile).toString(), idleUntil { book.isShown && book.text.toString() == app.getString(R.string.button_book_session) })
        book.performClick()
        // The sheet is looked for among all the activity's fragments, not as the navigator's
        // current fragment.
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is BookingSlotSheet } })
        // Matching is by prefix, and the whole log is the failure message.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("therapist expert-2 assigned to +34600300401") })
    }

    companion object {
        /**
         * A single server is shared by the class, and its address is set in the property before
         * any test starts the app.
         */
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
