/*
 * Signs the user out and wipes local session state on the UI dispatcher. It clears stored tokens,
 * cache and session, disconnects the socket, resets the support-chat user and the Sentry user, and
 * turns off the promo and auto-renew flags. Every step runs in a fixed order inside one try block,
 * and any exception is returned as Result.Failure instead of being thrown.
 */
package app.profile.usecases

import app.di.Result
import io.sentry.Sentry
import javax.inject.Inject
import kotlinx.coroutines.withContext
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.AuthRepository
import net.zennorel.data.source.repositories.UserProfileRepository
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.data.source.repositories.SocketRepository
import app.dispatchers.AppDispatchers
import analytics.AnalyticsErrorLogger as ErrorLogger

class LogoutUseCase @Inject constructor(
  private val authRepository: AuthRepository,
  private val profileRepository: ProfileRepository,
  private val socketRepository: SocketRepository,
  private val supportManager: FreshchatManager,
  private val errorLogger: ErrorLogger,
  private val userProfileRepository: UserProfileRepository,
  private val schedulerProvider: AppDispatchers,
) {

  suspend fun logout(): Result<Unit> {
    return withContext(schedulerProvider.ui) {
      try {
        profileRepository.signOut()
        authRepository.saveTokens(null, null)
        profileRepository.clearCache()
        profileRepository.clearSession()
        profileRepository.logout()
        socketRepository.disconnect()
        supportManager.resetUser()
        // Later Sentry events carry no user, so reports after logout are not tied to the old
        // account.
        Sentry.configureScope { scope -> scope.user = null }
        userProfileRepository.setPromoActive(false)
        userProfileRepository.setAutoRenew(false)
        Result.Success(Unit)
      } catch (e: Exception) {
        Result.Failure(e)
      }
    }
  }
}
