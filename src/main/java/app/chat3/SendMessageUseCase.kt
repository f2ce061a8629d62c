/*
 * Sends a message to a chat by passing the chat id and the message straight to the message
 * repository.
 */
package app.chat3

import app.chat2.MessageMeta
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.MessageRepository

class SendMessageUseCase
(
    private val messageRepository: MessageRepository,
    val schedulerProvider: AppDispatchers
)
{
    suspend fun sendMessage(chatId: String, message: MessageMeta) =
        messageRepository.sendMessage(chatId, message)
}
