/*
 * Collects connectivity states and stores the latest one in the view model. It compares against
 * the previous value to detect a reconnect and refetch the current chat.
 */
package app.chat

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import network.ConnectionState

/**
 * Tracks connectivity for as long as the collection runs.
 */
internal class SubscribeNetworkJob(
    private val viewModel: ChatViewModel,
) {
    suspend fun run() {
        viewModel.checkNetworkUseCase().collect(NetworkStateCollector(viewModel))
    }

    private class NetworkStateCollector(
        private val viewModel: ChatViewModel,
    ) : FlowCollector<ConnectionState> {
        override suspend fun emit(value: ConnectionState) {
            // Reload the current chat once the connection comes back
            if (viewModel.connectionState == ConnectionState.Disconnected && value == ConnectionState.Connected(true)) {
                // If no chat is current, nothing is reloaded.
                viewModel.observeChatUseCase.currentChat?.apply {
                    viewModel.viewModelScope.launch {
                        viewModel.loadCall {
                            viewModel.observeChatUseCase.getChat(uuid)
                        }
                    }
                }
            }
            // Stored after the check so the comparison sees the previous state. Storing it first
            // would keep the transition from ever matching.
            viewModel.connectionState = value
        }
    }
}
