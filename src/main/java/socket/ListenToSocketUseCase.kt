package socket

import net.zennorel.data.source.repositories.SocketRepository

class ListenToSocketUseCase(
    private val socketRepository: SocketRepository
) {

    /**
     * The events the socket delivers.
     */
    operator fun invoke() = socketRepository.observeEvents()
}
