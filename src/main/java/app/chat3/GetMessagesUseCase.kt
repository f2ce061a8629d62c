/*
 * Loads and follows one chat's messages through MessageRepository. invoke asks for 20 messages at
 * a time on the io dispatcher and records in hasMoreBefore whether older history may remain, a
 * flag ChatViewModel.loadMore checks before asking for the next page. The flag belongs to the
 * instance rather than to a chat, and setHasMoreBefore sets it again. observe returns the
 * repository's live list.
 */
package app.chat3

import app.chat.model.Chat
import app.chat2.Message2
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.MessageRepository

/**
 * Pages of a chat's messages, 20 at a time, before the given message unless another direction is
 * named; hasMoreBefore turns false once a page comes back short.
 */
class GetMessagesUseCase(
    private val contentRepository: MessageRepository,
    private val appDispatchers: AppDispatchers
) {
    var hasMoreBefore = true
        private set

    fun setHasMoreBefore(value: Boolean) {
        hasMoreBefore = value
    }

    suspend operator fun invoke(
        messageParentId: String? = null,
        chat: Chat,
        direction: String? = null
    ): Result<List<Message2>> = withContext(appDispatchers.io()) {
        contentRepository.getMessages(chat.uuid, messageParentId, direction, 20).doOnSuccess {
            // Only a backward page can end the history: with 20 asked for and 7 returned, the flag
            // turns false, while pages in another direction never change it.
            if (direction == null && it.size < 20) hasMoreBefore = false
        }
    }

    fun observe(chat: Chat): Flow<List<Message2>> = contentRepository.observeMessages(chat.uuid)

    suspend fun markAsRead(chat: Chat, messageId: String?): Result<Unit> = withContext(appDispatchers.io()) {
        // A null message id counts as done, and no request is sent.
        if (messageId == null) Result.Success(Unit) else contentRepository.readMessage(chat.uuid, messageId)
    }
}
