/*
 * Holds one chat's block request; execute passes chatUuid and blocked to blockChat.
 */
package app.chat3

/**
 * The block call of [BlockChatUseCase] for one chat, run by the caller on its io dispatcher.
 */
class BlockChatContinuation(
    private val useCase: BlockChatUseCase,
    private val chatUuid: String,
    private val blocked: Boolean
) {
    suspend fun execute() = useCase.blockChat(chatUuid, blocked)
}
