/*
 * Collects the socket repository's connection states and posts each one as an Event on the view
 * model's attachedFileState. A CONNECTED state is suppressed when nothing was posted before or
 * when the last posted state was already CONNECTED.
 */
package app.chat

import socket.SocketState
import app.util.Event
import kotlinx.coroutines.flow.FlowCollector

class ConnectionStateSubscription(private val viewModel: ChatViewModel) {
    suspend fun collect() {
        viewModel.listenToSocketUseCase.socketRepository.observeConnectionState().collect(ConnectionStateCollector(viewModel))
    }

    private class ConnectionStateCollector(private val viewModel: ChatViewModel) :
        FlowCollector<SocketState> {
        override suspend fun emit(value: SocketState) {
            val lastState = viewModel.attachedFileState.value
            // Any state other than CONNECTED always passes. A first CONNECTED is dropped because
            // lastState is still null.
            if (value != SocketState.CONNECTED || (lastState != null && lastState.content != SocketState.CONNECTED)) {
                viewModel.attachedFileState.value = Event(value)
            }
        }
    }
}
