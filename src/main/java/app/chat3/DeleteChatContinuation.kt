/*
 * Holds one chat's delete request; execute passes chatUuid to deleteChat.
 */
package app.chat3

/**
 * The delete call of [DeleteChatUseCase] for one chat, run by the caller on its io dispatcher.
 */
class DeleteChatContinuation(
    private val useCase: DeleteChatUseCase,
    private val chatUuid: String
) {
    suspend fun execute() = useCase.deleteChat(chatUuid)
}
