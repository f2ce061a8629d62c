/*
 * Hands a push id to the profile repository's saveUsername on the UI dispatcher and returns
 * whatever that call returns.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.ProfileRepository

class SendPushClickedUseCase @Inject constructor (
  private val profileRepository: ProfileRepository,
  val schedulerProvider: AppDispatchers
) {

  suspend fun sendPushClicked(pushId: String) = withContext(schedulerProvider.ui) {
    profileRepository.saveUsername(pushId)
  }
}
