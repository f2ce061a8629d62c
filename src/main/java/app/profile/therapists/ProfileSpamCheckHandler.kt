/*
 * Opens booking for the checked profile with today's date and the spammer destination. An offline
 * profile gets the full-screen view and an online one gets the bottom sheet.
 */
package app.profile.therapists

import java.time.LocalDate
import app.booking.sheet.Destination
import app.chat.model.OpponentProfile

/**
 * Callback — profile spam check result.
 */
class ProfileSpamCheckHandler(private val viewModel: ChooseTherapistFragment) :
    (OpponentProfile) -> Unit {
    override fun invoke(profile: OpponentProfile) {
        if (!profile.isOnline()) {
            viewModel.navigator().showTherapistBookingFullScreen(profile, LocalDate.now(), Destination.FROM_SPAMMER)
            return
        }
        viewModel.navigator().showTherapistBookingSheet(profile, LocalDate.now(), Destination.FROM_SPAMMER)
    }
}
