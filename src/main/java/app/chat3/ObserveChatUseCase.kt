/*
 * Loads a chat once or watches it as a flow, both through ChatRepository. A successful load, by
 * getChat or invoke, is kept in currentChat. chat and activeCoupon read and write the same state
 * as currentChat and coupon.
 */
package app.chat3

import app.chat.model.Chat
import app.coupon.Coupon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.ChatRepository

class ObserveChatUseCase(
    private val chatRepository: ChatRepository,
    val appDispatchers: AppDispatchers
) {
    // The last chat loaded, and the coupon applied in it.
    var currentChat: Chat? = null
    var coupon: Coupon? = null
    val chat: Chat? get() = currentChat
    var activeCoupon: Coupon?
        get() = coupon
        set(value) { coupon = value }

    suspend fun getChat(chatId: String): Result<Chat> = chatRepository.getChat(chatId).doOnSuccess { currentChat = it }

    suspend operator fun invoke(chatId: String): Result<Chat> = getChat(chatId)

    /**
     * Null emissions from the repository are dropped, so collectors only ever see loaded chats.
     */
    fun observeChat(chatId: String): Flow<Chat> = chatRepository.observeChat(chatId).filterNotNull()
}
