/*
 * Buys a service in a chat through the message repository; a null service uuid throws before the
 * repository is called.
 */
package app.chat3

import app.chat2.MessageMeta
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.MessageRepository

class BuyServiceUseCase
(
    private val messageRepository: MessageRepository,
    val schedulerProvider: AppDispatchers
)
{
    suspend fun buyService(chatId: String, service: MessageMeta) =
        messageRepository.buyService(chatId, service.uuid!!)
}
