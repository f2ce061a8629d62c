/*
 * Passes the current access token to the socket repository's sendMessage so the socket connects
 * anew; when no token is stored, nothing is sent.
 */
package socket

import net.zennorel.data.source.repositories.AuthRepository
import net.zennorel.data.source.repositories.SocketRepository

class ReconnectSocketUseCase(
    private val socketRepository: SocketRepository,
    private val authRepository: AuthRepository
) {

    /**
     * Connects the socket anew with the current access token; signed out, nothing happens.
     */
    operator fun invoke() {
        authRepository.getAccessToken()?.let { socketRepository.sendMessage(it) }
    }
}
