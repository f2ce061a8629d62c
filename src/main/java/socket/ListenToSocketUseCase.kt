/*
 * Exposes the socket repository's shared event stream; invoking the use case returns the same
 * stream as events().
 */
package socket

import kotlinx.coroutines.flow.SharedFlow
import net.zennorel.data.source.repositories.SocketRepository

class ListenToSocketUseCase(
    val socketRepository: SocketRepository
) {
    fun events(): SharedFlow<SocketEvent> = socketRepository.observeEvents()

    operator fun invoke() = events()
}
