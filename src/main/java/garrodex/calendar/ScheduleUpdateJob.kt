/*
 * Suspends for 30 seconds, then runs the view model's scheduled update; cancelling during the
 * delay skips the update.
 */
package garrodex.calendar

import java.util.concurrent.TimeUnit

class ScheduleUpdateJob(private val viewModel: DreamVisualizationViewModel) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(TimeUnit.SECONDS.toMillis(30))
        viewModel.runScheduledUpdate()
    }
}
