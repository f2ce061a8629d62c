package socket

import kotlinx.coroutines.flow.Flow
import net.zennorel.data.source.repositories.SocketRepository

/**
 * The typed events that arrive over the socket.
 */
class ListenToSocketUseCase(val socketRepository: SocketRepository) {

    fun listen(): Flow<SocketEvent> = socketRepository.observeEvents()
}
