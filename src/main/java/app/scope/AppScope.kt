/*
 * Ordering holds only among the jobs of a single instance, because each AppScope has its own
 * SupervisorJob and its own one-at-a-time view of Default.
 */
package app.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The application's scope: it lives as long as the process, and one failed job does not cancel
 * the others. Its jobs start one at a time in the order they are launched, so the socket's events
 * (one job each) reach the app in the order they came.
 */
class AppScope : CoroutineScope {
    /**
     * limitedParallelism needs the experimental opt-in. "One at a time" holds only between
     * suspensions: a job that suspends lets the next one run before it resumes.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default.limitedParallelism(1)
}
