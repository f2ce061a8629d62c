/*
 * Runs the message repository's readMessage for the given chat and message uuids on the io
 * dispatcher and returns its Result unchanged.
 */
package messaging

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.MessageRepository

class ReadMessageUseCase(
    private val contentRepository: MessageRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(chatUuid: String, messageUuid: String): Result<Unit> = withContext(appDispatchers.io()) {
        contentRepository.readMessage(chatUuid, messageUuid)
    }
}
