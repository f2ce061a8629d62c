package app.chat3

import android.net.Uri
import app.chat2.MessageMeta
import app.chat2.ReplyBase
import net.zennorel.data.source.repositories.MessageRepository
import app.dispatchers.AppDispatchers

/**
 * Builds outgoing text and file messages and sends file messages.
 */
class MessageUseCase(
    private val messageRepository: MessageRepository,
    val schedulerProvider: AppDispatchers
) {
    fun createRequest(text: String, reply: ReplyBase?, chatUuid: String) =
        messageRepository.createRequest(text, reply, chatUuid)

    suspend fun createFileMessage(uri: Uri, reply: ReplyBase?, chatUuid: String) =
        messageRepository.createFileMessage(uri, reply, chatUuid)

    // The chat screen builds its text messages through this use case as its factory.
    val factory get() = this

    fun createTextMessage(text: String, reply: ReplyBase?, chatUuid: String) = createRequest(text, reply, chatUuid)

    suspend fun send(chatId: String, message: MessageMeta) =
        messageRepository.sendFileMessage(chatId, message)
}
