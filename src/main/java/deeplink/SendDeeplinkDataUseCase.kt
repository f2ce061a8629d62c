/*
 * Saves deeplink data through the user profile repository on the io dispatcher, but skips saving
 * for data that came from a push.
 */
package deeplink

import app.di.Result
import app.dispatchers.AppDispatchers
import app.model.DeeplinkData
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.UserProfileRepository

class SendDeeplinkDataUseCase(
    val userProfileRepository: UserProfileRepository,
    val schedulerProvider: AppDispatchers,
) {
    suspend fun sendDeeplinkData(deeplink: DeeplinkData) = withContext(schedulerProvider.io) {
        // Push data returns Result.error with a bare Exception and is never saved.
        if (deeplink.fromPush) {
            return@withContext Result.error(Exception())
        }
        with(userProfileRepository) {
            saveSettings(deeplink)
        }
    }
}
