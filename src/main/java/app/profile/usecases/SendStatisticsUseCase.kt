/*
 * The constructor is injected and the class holds no state. What counts as sent, and whether the
 * counts reset afterwards, is left to the repository's sendProfileViews.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

class SendStatisticsUseCase @Inject constructor(
  private val therapistRepository: TherapistRepository,
  val schedulerProvider: AppDispatchers
) {

  /**
   * Sends the counted profile views on the io dispatcher and returns the repository result.
   */
  suspend operator fun invoke() = withContext(schedulerProvider.io) {
    therapistRepository.sendProfileViews()
  }
}
