/*
 * Opens therapist booking for a profile, using today's date from the system clock and FROM_SPAMMER
 * as the destination. Online profiles get the bottom sheet; all others get the full-screen
 * booking.
 */
package app.home

import app.booking.sheet.Destination
import app.chat.model.OpponentProfile
import java.time.LocalDate

class ProfileCallback(private val fragment: HomeFragment) :
    Function1<OpponentProfile, Unit> {
    override fun invoke(profile: OpponentProfile) {
        if (profile.isOnline()) {
            fragment.navigator().showTherapistBookingSheet(
                profile, LocalDate.now(),
                Destination.FROM_SPAMMER
            )
            // Without this return, an online profile would also open the full-screen booking.
            return
        }
        fragment.navigator().showTherapistBookingFullScreen(
            profile, LocalDate.now(), Destination.FROM_SPAMMER
        )
    }
}
