/*
 * Schedules or cancels a single SetPasscodeWorker run under one unique WorkManager name, so at
 * most one run is queued at a time.
 */
package app.passcode

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.domain.passcode.SetPasscodeWorker

/**
 * The delayed request that locks the app with its passcode after it left the foreground.
 */
class SetPasscodeRequestUseCase(
    private val profileRepository: ProfileRepository,
    private val workManager: WorkManager
) {

    /** Drops a pending request. */
    fun execute() {
        workManager.cancelUniqueWork(WORK_NAME)
    }

    fun schedule() {
        // A null token returns early, and a request that is already queued stays queued.
        if (profileRepository.getToken() == null) return
        val request = OneTimeWorkRequestBuilder<SetPasscodeWorker>()
            .setInitialDelay(1, TimeUnit.SECONDS)
            .build()
        // REPLACE cancels any queued request and starts the one-second delay afresh, so repeated
        // calls postpone the lock.
        workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }

    companion object {
        private const val WORK_NAME = "setPasscode"
    }
}
