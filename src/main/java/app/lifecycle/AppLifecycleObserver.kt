/*
 * Drives app-wide work from the start and stop events of the lifecycle owner it observes. On
 * ON_START it connects the socket, launches a profile sync in AppScope and runs the passcode
 * request use case. On ON_STOP it disconnects the socket, launches a statistics upload, then runs
 * and schedules the passcode request. Launched coroutines do not block the handler, so the sync
 * and upload may still be running after it returns; all other events are ignored.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.WorkManager
import app.dispatchers.DefaultDispatchers
import app.di.Result
import app.passcode.SetPasscodeRequestUseCase
import app.profile.usecases.SendStatisticsUseCase
import app.scope.AppScope
import kotlinx.coroutines.launch
import net.zennorel.data.source.repositories.ProfileRepository
import net.zennorel.data.source.repositories.SocketRepository
import net.zennorel.data.source.repositories.TherapistRepository

class AppLifecycleObserver(
    private val scope: AppScope,
    private val profileRepository: ProfileRepository,
    private val socketRepository: SocketRepository,
    private val therapistRepository: TherapistRepository,
    private val workManager: WorkManager,
    private val setPasscodeRequestUseCase: SetPasscodeRequestUseCase
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                socketRepository.connect()

                // Profile data is synced in the background
                scope.launch {
                    profileRepository.syncData()
                }
                setPasscodeRequestUseCase.execute()
            }
            Lifecycle.Event.ON_STOP -> {
                socketRepository.disconnect()

                scope.launch {
                    // A new use case is built on each stop and called through its invoke operator,
                    // with DefaultDispatchers as its dispatchers.
                    val result = SendStatisticsUseCase(
                        therapistRepository,
                        schedulerProvider = DefaultDispatchers
                    )()

                    if (result is Result.Success) {
                        // Only a Success result cancels the unique work named sendStatistics; any
                        // other result leaves work under that name untouched.
                        workManager.cancelUniqueWork("sendStatistics")
                    }
                }
                setPasscodeRequestUseCase.execute()
                // Enqueues the delayed passcode request when a passcode is set
                setPasscodeRequestUseCase.schedule()
            }
            else -> Unit
        }
    }
}
