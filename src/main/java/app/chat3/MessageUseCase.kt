package app.chat3

import net.zennorel.data.source.repositories.MessageRepository
import app.dispatchers.AppDispatchers

/**
 * Holds its dependencies only; it has no operations of its own.
 */
class MessageUseCase(
    private val messageRepository: MessageRepository,
    private val schedulerProvider: AppDispatchers
)
