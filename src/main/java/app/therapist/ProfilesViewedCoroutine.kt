/*
 * Runs the use case's profile-view increment for the given ids on the dispatcher its scheduler
 * provider supplies.
 */
package app.therapist

import kotlinx.coroutines.withContext

suspend fun TherapistViewModel.profilesViewedCoroutine(profileIds: List<String>) {
    return withContext(this.incrementProfileViewsUseCase.schedulerProvider.dispatcher()) {
        this@profilesViewedCoroutine.incrementProfileViewsUseCase.incrementProfileViews(profileIds)
    }
}
