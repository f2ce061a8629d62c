/*
 * Saves a dream's three assessment scores through the assess-dream use case on its dispatcher,
 * passing along the dream's current assessment from allDreams, or null if the dream is not loaded.
 * A failure posts its message wrapped in an Event to errorMessage, and success posts nothing.
 */
package garrodex.calendar

import app.di.Result
import app.util.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.saveAssessmentJob2(
    viewModel: GarrodexViewModel,
    dreamId: Int,
    feltAfter: Float,
    goalfulness: Float,
    meaningfulness: Float
) {
    val existing = viewModel.allDreams.value?.firstOrNull { it.id == dreamId }?.assessment
    when (val result = withContext(
        viewModel.assessDreamUseCase.schedulerProvider.dispatcher()) {
        viewModel.assessDreamUseCase.assessDream(existing, dreamId, feltAfter, goalfulness, meaningfulness)
    }) {
        is Result.Failure ->
            viewModel.errorMessage.postValue(Event(result.exception.message))
        is Result.Success -> {}
    }
}
