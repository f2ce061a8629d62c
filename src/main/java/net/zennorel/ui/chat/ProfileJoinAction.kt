/*
 * Given an opponent profile, opens the therapist booking sheet for today through the fragment's
 * navigator, with Destination.FROM_CHAT as its destination.
 */
package net.zennorel.ui.chat

import app.booking.sheet.Destination
import app.chat.model.OpponentProfile
import java.time.LocalDate

class ProfileJoinAction(
    private val fragment: ChatFragment,
) : (OpponentProfile) -> Unit {

    override fun invoke(profile: OpponentProfile) {
        with(fragment) {
            navigator.showTherapistBookingSheet(
                therapist = profile,
                date = LocalDate.now(),
                destination = Destination.FROM_CHAT
            )
        }
    }
}
