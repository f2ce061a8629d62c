/*
 * Wraps one repository call for callers without a dispatcher. The call runs on the io dispatcher,
 * and its inferred result comes back to the caller.
 */
package app.profile.usecases

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.TherapistRepository

/**
 * Loads the therapists of the day, on the io dispatcher.
 */
class GetDayTherapistsUseCase(
    private val therapistRepository: TherapistRepository,
    val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke() = withContext(appDispatchers.io()) { therapistRepository.getTherapistsOfTheDay() }
}
