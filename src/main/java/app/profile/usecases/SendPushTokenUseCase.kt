/*
 * Reads the Firebase messaging token by blocking on its task inside the io dispatcher. It then
 * gives the token to support chat and to the profile repository's signIn, and returns signIn's
 * Result.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.withContext
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.ProfileRepository

class SendPushTokenUseCase(
    private val sessionRepository: ProfileRepository,
    private val freshchatManager: FreshchatManager,
    val appDispatchers: AppDispatchers
) {

    /**
     * Gives the current push token to support chat and to the server, as a new token is.
     */
    suspend fun sendPushToken(): Result<Unit> = withContext(appDispatchers.io) {
        val token = try {
            // Tasks.await blocks the thread it runs on, which is why this runs on the io
            // dispatcher and not the main thread.
            Tasks.await(FirebaseMessaging.getInstance().token)
        } catch (e: Exception) {
            // If fetching the token fails or is interrupted, a failure is returned at once, and
            // neither support chat nor the server receives a token.
            return@withContext Result.failure(e)
        }
        freshchatManager.setPushToken(token)
        sessionRepository.signIn(token)
    }
}
