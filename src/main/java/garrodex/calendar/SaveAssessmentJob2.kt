package garrodex.calendar

import app.di.Result
import app.usecase.AssessDreamContinuation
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
    // The previous assessment is looked up from the cached list, and is null when the list is
    // unset or the id is absent.
    val existing = viewModel.allDreams.d()?.firstOrNull { it.id == dreamId }?.assessment
    when (val result = withContext(
        viewModel.assessDreamUseCase.scheduler.dispatcher(),
        AssessDreamContinuation(existing, viewModel.assessDreamUseCase, dreamId, feltAfter, goalfulness, meaningfulness)
    )) {
        is Result.Failure ->
            viewModel.errorMessage.k(Event(result.exception.message))
        is Result.Success -> {}
    }
}
