/*
 * Extends a chat session through the chat repository.
 */
package app.chat3

import app.booking.TimeSlot
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class ExtendSessionUseCase(
    private val chatRepository: ChatRepository,
    private val schedulerProvider: AppDispatchers
){
    /**
     * Only the list size is passed on: three pending slots send 3, and an empty list sends 0.
     */
    suspend fun extendSession(chatId: String, sessionUUID: String, pendingSessions: List<TimeSlot>) =
    chatRepository.extendSession(chatId, sessionUUID, pendingSessions.size)

}
