/*
 * Fetches the unread count from ChatRepository on the io dispatcher, so the caller's thread is not
 * blocked; a success may hold null.
 */
package app.chat3

import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.ChatRepository

class GetUnreadCountUseCase(
    private val chatRepository: ChatRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(): Result<Int?> = withContext(appDispatchers.io()) {
        chatRepository.getUnreadCount()
    }
}
