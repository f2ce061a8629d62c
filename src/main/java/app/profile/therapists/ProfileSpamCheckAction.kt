/*
 * Opens a sheet for the given opponent profile: the schedule sheet when the profile is active,
 * otherwise the booking sheet.
 */
package app.profile.therapists

import app.booking.sheet.Destination
import app.chat.model.OpponentProfile
import java.time.LocalDate

class ProfileSpamCheckAction(private val fragment: TherapistProfileFragment) : Function1<OpponentProfile, Unit> {
    override fun invoke(profile: OpponentProfile) {
        // Both sheets are opened for today's date with the spammer source.
        if (profile.isActive) {
            fragment.navigator.showScheduleSheet(profile, LocalDate.now(), Destination.FROM_SPAMMER)
        } else {
            // LocalDate.now() takes today's date in the device's default time zone.
            fragment.navigator.showBookingSheet(profile, LocalDate.now(), Destination.FROM_SPAMMER)
        }
    }
}
