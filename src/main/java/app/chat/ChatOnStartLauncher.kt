/*
 * Fetches the chat once through loadCall in the view model scope. On success it calls
 * resendNotStatusMessages and sets shouldHaveCall to whether the loaded chat has a session.
 * Failures are ignored.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import app.di.Result
import kotlinx.coroutines.launch

internal class ChatOnStartLauncher(
    private val viewModel: ChatViewModel,
    private val chatUuid: String,
) {
    suspend fun run() {
        viewModel.viewModelScope.launch {
            viewModel.loadCall {
                viewModel.observeChatUseCase.getChat(chatUuid)
            }.apply {
                when (this) {
                    is Result.Success -> {
                        viewModel.resendNotStatusMessages()
                        viewModel.shouldHaveCall.value = data.session != null
                    }

                    is Result.Failure -> {}
                }
            }
        }
        // Runs as soon as the launch returns, without waiting for getChat, so the two overlap.
        viewModel.loadNextSession()
    }

}
