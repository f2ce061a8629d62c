package socket

import net.zennorel.data.source.repositories.SocketRepository

/**
 * The socket's events, already mapped to domain events (a chat, a session count, ...).
 */
class ListenToSocketUseCase(val socketRepository: SocketRepository) {

    operator fun invoke() = socketRepository.observeEvents()
}
