package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.ProfileRepository

/**
 * Sends the device's push token to support chat and to the server, as a new token from
 * PbMessagingService is sent.
 */
class SendPushTokenUseCase(
    private val sessionRepository: ProfileRepository,
    private val freshchatManager: FreshchatManager,
    val appDispatchers: AppDispatchers
) {
    suspend fun run(): Result<Unit> {
        val token = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        freshchatManager.setPushToken(token)
        return sessionRepository.signIn(token)
    }
}
