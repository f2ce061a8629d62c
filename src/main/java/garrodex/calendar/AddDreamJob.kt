/*
 * Runs one dream-interpretation request for AddDreamViewModel and reports it through
 * interpretationResult. It posts StateIdle, runs interpretDream on the use case's dispatcher, then
 * posts StateError with the exception, or tracks an analytics event and posts StateSuccess with
 * the new result's id.
 */
package garrodex.calendar

import app.di.Result
import analytics.AnalyticsEventFactory
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.time.LocalDate

internal suspend fun CoroutineScope.addDreamJob(
    viewModel: AddDreamViewModel, date: LocalDate, text: String
) {
    // Idle while the request runs: the screen shows its progress for it.
    viewModel.interpretationResult.postValue(StateIdle)
    when (val result = withContext(
        viewModel.interpretDreamUseCase.schedulerProvider.dispatcher()) {
        viewModel.interpretDreamUseCase.interpretDream(date, text)
    }) {
        is Result.Failure ->
            viewModel.interpretationResult.postValue(StateError(result.exception.message, result.exception))
        is Result.Success -> {
            viewModel.trackAnalyticsEventUseCase.execute(AnalyticsEventFactory.createDreamInterpretationEvent())
            // postValue hands the value to the main thread, so if it follows StateIdle before that
            // post runs, observers see only this last value.
            viewModel.interpretationResult.postValue(StateSuccess(result.value.id))
        }
    }
}
