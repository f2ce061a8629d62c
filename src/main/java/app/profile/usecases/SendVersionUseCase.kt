/*
 * Runs the profile repository's syncData on the io dispatcher and returns its result. What is
 * sent, the version included, is decided inside syncData.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.ProfileRepository

class SendVersionUseCase(
    private val sessionRepository: ProfileRepository,
    private val appDispatchers: AppDispatchers
) {

    /**
     * Tells the server which app version the user runs.
     */
    suspend fun sendVersion() = withContext(appDispatchers.io) {
        sessionRepository.syncData()
    }
}
