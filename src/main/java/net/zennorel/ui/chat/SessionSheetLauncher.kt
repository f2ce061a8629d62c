/*
 * Opens the booking-slot sheet for the chat's therapist and session, starting at today's date. Its
 * tag is ChatFragment's simple name, the same string ChatFragment registers its fragment-result
 * listener under.
 */
package net.zennorel.ui.chat

import app.booking.sheet.BookingSlotSheet
import app.booking.sheet.Destination
import app.booking.sheet.DisplayMode
import app.chat.model.Chat
import java.time.LocalDate

class SessionSheetLauncher(
    private val fragment: ChatFragment,
) : (Chat) -> Unit {

    override fun invoke(chat: Chat) {
        with(fragment) {
            // chat.session!! throws when the chat has no session.
            navigator.showDialog(
                BookingSlotSheet.Factory.create(
                    profileUuid = chat.therapist.profileUuid,
                    therapistDisplayName = chat.therapist.name,
                    imageProfileUrl = chat.therapist.imageProfileUrl,
                    selectedDate = LocalDate.now(),
                    destination = Destination.FROM_CHAT,
                    session = chat.session!!,
                    displayMode = DisplayMode.SHEET,
                    tag = ChatFragment::class.java.simpleName
                )
            )
        }
    }

}
