package garrodex.calendar

import app.di.Result
import app.util.StateError
import app.util.StateSuccess
import dream.api.Dream
import kotlinx.coroutines.withContext

/**
 * Saves the assessment values for the current dream and posts an error state
 * if saving fails.
 */
class SaveAssessmentJob(
    private val viewModel: DreamVisualizationViewModel,
    private val difficulty: Float,
    private val rumination: Float,
    private val judgment: Float
) {
    suspend operator fun invoke() {
        val state = viewModel.dreamState.value
        // Assessment is null when the dream state is not a success, so the save runs
        // without a previous assessment.
        val assessment = if (state is StateSuccess<*>) (state.value as Dream).assessment else null
        // The save runs on the use case's background scheduler; only the result comes back to this
        // coroutine.
        val result = withContext(viewModel.assessDreamUseCase.schedulerProvider.backgroundDispatcher()) {
            viewModel.assessDreamUseCase.assessDream(
                assessment, viewModel.dreamId, difficulty,
                rumination, judgment
            )
        }
        // Success posts nothing; only an error replaces the dream state, carrying the exception's
        // message.
        if (result is Result.Failure) {
            viewModel.dreamState.postValue(StateError(result.exception.message, result.exception))
        }
    }
}
