/*
 * Records views for a list of profiles through the repository and, only when that succeeds,
 * schedules a background statistics upload. The repository result is returned unchanged, so
 * callers see success or failure regardless of the scheduled work.
 */
package app.profile.usecases

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.dispatchers.AppDispatchers
import app.di.Result
import javax.inject.Inject
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository
import net.zennorel.domain.profile.SendStatisticsWorker
import java.util.concurrent.TimeUnit

class IncrementProfileViewsUseCase @Inject constructor(
  private val therapistRepository: TherapistRepository,
  private val workManager: WorkManager,
  val schedulerProvider: AppDispatchers
) {


  suspend fun incrementProfileViews(profileIds: List<String>) = withContext(schedulerProvider.ui) {
    therapistRepository.incrementProfileViews(profileIds).let {
      // The request waits one minute and runs only once a network connection is available. It is
      // built on every call but enqueued only on success.
      val workRequest = OneTimeWorkRequestBuilder<SendStatisticsWorker>()
        .setInitialDelay(1, TimeUnit.MINUTES)
        .setConstraints(
          Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        )
        .build()


      if (it is Result.Success) {
        // REPLACE under one unique name cancels any pending upload and restarts the one-minute
        // wait, so successes within a minute of each other lead to a single upload.
        workManager.enqueueUniqueWork(
          "sendStatistics",
          ExistingWorkPolicy.REPLACE,
          workRequest
        )
      }
      it
    }
  }
}
