/*
 * Puts a time limit on started work: schedule arms a runnable that stops the token's work after a
 * fixed delay, and cancel disarms it. The map from token to runnable is guarded by the lock, while
 * the calls into the scheduler happen outside it.
 */
package app.work.scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

class DelayedWorkTracker(
    private val scheduler: RunnableScheduler,
    private val launcher: WorkLauncher
) {
    /**
     * 90 minutes, that is 5,400,000 ms.
     */
    private val delayMillis = TimeUnit.MINUTES.toMillis(90)
    private val lock = Any()
    private val pendingRunnables = LinkedHashMap<StartStopToken, Runnable>()

    fun cancel(token: StartStopToken) {
        val remove = synchronized(lock) {
            pendingRunnables.remove(token)
        }
        // Null means the token was never scheduled here or was already cancelled.
        if (remove != null) {
            scheduler.cancel(remove)
        }
    }

    fun schedule(token: StartStopToken) {
        val runnable = Runnable { launcher.stopWork(token) }
        synchronized(lock) {
            pendingRunnables[token] = runnable
        }
        scheduler.scheduleWithDelay(delayMillis, runnable)
    }
}
