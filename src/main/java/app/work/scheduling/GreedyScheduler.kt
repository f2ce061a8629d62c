/*
 * Runs work in the app's default process only, deciding per work spec whether to start it now,
 * delay it or wait for its constraints. Due work without constraints gets a start-stop token, a
 * 90-minute stop timer and a launch; work due later goes to the delay scheduler; constrained work
 * gets a listening job whose reports arrive in onConstraintsStateChanged. When the processor
 * reports an execution through onExecuted, the token, timer and listening job are dropped, and the
 * run-attempt record is dropped too unless the work will be rescheduled. The lock guards jobs and
 * runAttempts; tokens are shared by every path and decide whether work counts as started.
 */
package app.work.scheduling

import android.content.Context
import android.text.TextUtils
import androidx.work.Configuration
import androidx.work.Logger
import androidx.work.WorkInfo
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.StartStopTokens
import androidx.work.impl.WorkLauncher
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.listen
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.generationalId
import androidx.work.impl.utils.isDefaultProcess
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import kotlinx.coroutines.Job
import kotlin.math.max

class GreedyScheduler(
    private val context: Context,
    private val configuration: Configuration,
    trackers: Trackers,
    private val processor: Processor,
    private val launcher: WorkLauncher,
    private val dispatcher: TaskExecutor
) : Scheduler, OnConstraintsStateChangedListener, ExecutionListener {

    /**
     * Null until the first schedule or cancel call, which computes it once from the process check.
     */
    private var isEnabled: Boolean? = null
    /**
     * Registration as an execution listener happens lazily, at most once, on the first enabled
     * call.
     */
    private var isRegistered = false
    /**
     * One constraint-listening job per generational id; the containsKey check in schedule keeps it
     * to one.
     */
    private val jobs = HashMap<WorkGenerationalId, Job>()
    private val lock = Any()
    private val tokens = StartStopTokens()
    /**
     * Run-attempt count and clock time when this scheduler first saw each id; the base for the
     * extra backoff.
     */
    private val runAttempts = HashMap<WorkGenerationalId, RunAttemptRecord>()
    private val delayScheduler = DelayScheduler(this, configuration.runnableScheduler, configuration.clock)
    private val constraintController = WorkConstraintsTracker(trackers)
    private val delayedWorkTracker = DelayedWorkTracker(configuration.runnableScheduler, launcher)

    private class RunAttemptRecord(
        val runAttemptCount: Int,
        val startTime: Long
    )

    override fun hasLimitedSchedulingSlots(): Boolean {
        return false
    }

    override fun schedule(vararg workSpecs: WorkSpec) {
        if (isEnabled == null) {
            isEnabled = isDefaultProcess(context, configuration)
        }
        if (isEnabled == true) {
            if (!isRegistered) {
                processor.addExecutionListener(this)
                isRegistered = true
            }

            val constrained = HashSet<WorkSpec>()
            val constrainedIds = HashSet<String>()

            for (workSpec in workSpecs) {
                // A token already exists, so the work is running or starting and is skipped.
                if (tokens.contains(workSpec.generationalId())) continue

                val earliestRunTime = synchronized(lock) {
                    // The record is created only on first sight, so later calls measure attempts
                    // against that first count and time.
                    val runAttempt = runAttempts.getOrPut(workSpec.generationalId()) {
                        RunAttemptRecord(workSpec.runAttemptCount, configuration.clock.currentTimeMillis())
                    }

                    // The first few attempts since tracking began run freely; each further one is delayed by 30 s more
                    val backoffDelayDuration = max(workSpec.runAttemptCount - runAttempt.runAttemptCount - 5, 0) * 30000L

                    // Example: record count 2 at time T, spec count 9 gives max(9 - 2 - 5, 0) = 2,
                    // so the earliest run is T + 60000 ms.
                    runAttempt.startTime + backoffDelayDuration
                }

                val now = configuration.clock.currentTimeMillis()
                val nextRunTime = workSpec.calculateNextRunTime()
                // The later of the spec's own next run time and the backoff time wins.
                val triggerAt = max(nextRunTime, earliestRunTime)

                if (workSpec.state == WorkInfo.State.ENQUEUED) {
                    if (now < triggerAt) {
                        // Not due yet: the delay scheduler gets the spec with its trigger time
                        // instead of it being started here.
                        delayScheduler.schedule(workSpec, triggerAt)
                    } else if (workSpec.hasConstraints()) {
                        when {
                            // Device-idle and content-URI requirements are only logged; such specs
                            // are neither tracked nor started here.
                            workSpec.constraints.requiresDeviceIdle() -> {
                                Logger.get().debug(TAG, "Ignoring ${workSpec.id}: Requires device idle.")
                            }
                            workSpec.constraints.contentUriTriggers.isNotEmpty() -> {
                                Logger.get().debug(TAG, "Ignoring ${workSpec.id}. Requires ContentUri triggers.")
                            }
                            else -> {
                                constrained.add(workSpec)
                                constrainedIds.add(workSpec.id)
                            }
                        }
                    } else if (!tokens.contains(workSpec.generationalId())) {
                        Logger.get().debug(TAG, "Starting work for ${workSpec.id}")
                        // Recording the token makes later schedule calls and constraint reports
                        // treat this id as started.
                        val token = tokens.tokenFor(workSpec.generationalId())
                        // The timer is armed before launch, so the work is stopped after 90
                        // minutes unless onExecuted or a cancel disarms it first.
                        delayedWorkTracker.schedule(token)
                        launcher.startWork(token)
                    }
                }
            }

            synchronized(lock) {
                if (constrained.isNotEmpty()) {
                    Logger.get().debug(TAG, "Starting tracking for [${TextUtils.join(",", constrainedIds)}]")
                    for (workSpec in constrained) {
                        val id = workSpec.generationalId()
                        // An id that already has a listening job keeps it, so repeated schedule
                        // calls do not add listeners.
                        if (!jobs.containsKey(id)) {
                            // Reports arrive in onConstraintsStateChanged on the task executor's
                            // coroutine dispatcher.
                            val job = constraintController.listen(workSpec, dispatcher.taskCoroutineDispatcher, this)
                            jobs[id] = job
                        }
                    }
                }
            }
            return
        }

        // Reached only when the process check returned false.
        Logger.get().info(TAG, "Ignoring schedule request in a secondary process")
    }

    override fun cancel(workSpecId: String) {
        if (isEnabled == null) {
            isEnabled = isDefaultProcess(context, configuration)
        }
        if (isEnabled == true) {
            if (!isRegistered) {
                processor.addExecutionListener(this)
                isRegistered = true
            }
            Logger.get().debug(TAG, "Cancelling work ID $workSpecId")
            // Pending delayed starts for this id are dropped before running work is stopped.
            delayScheduler.unschedule(workSpecId)
            // Removing by string id returns the tokens of every generation of that work, and each
            // one's timer is disarmed before it is stopped.
            for (token in tokens.remove(workSpecId)) {
                delayedWorkTracker.cancel(token)
                launcher.stopWork(token)
            }
        } else {
            Logger.get().info(TAG, "Ignoring cancel operation in a secondary process")
        }
    }

    override fun onConstraintsStateChanged(workSpec: WorkSpec, state: ConstraintsState) {
        val id = workSpec.generationalId()
        if (state is ConstraintsState.ConstraintsMet) {
            // The token check keeps a repeated met report from launching the same work twice.
            if (!tokens.contains(id)) {
                Logger.get().debug(TAG, "Constraints met: Scheduling work ID $id")
                val token = tokens.tokenFor(id)
                delayedWorkTracker.schedule(token)
                launcher.startWork(token)
            }
        } else {
            Logger.get().debug(TAG, "Constraints not met: Cancelling work ID $id")
            // Removing the token lets a later met report start the work afresh.
            val token = tokens.remove(id)
            if (token != null) {
                delayedWorkTracker.cancel(token)
                // The reason carried by the not-met state is passed on to the stop call.
                launcher.stopWorkWithReason(token, (state as ConstraintsState.ConstraintsNotMet).reason)
            }
        }
    }

    override fun onExecuted(workSpecId: WorkGenerationalId, needsReschedule: Boolean) {
        val token = tokens.remove(workSpecId)
        if (token != null) {
            // Finished work no longer needs its 90-minute stop timer.
            delayedWorkTracker.cancel(token)
        }

        val constraintJob = synchronized(lock) { jobs.remove(workSpecId) }
        constraintJob?.let {
            Logger.get().debug(TAG, "Stopping tracking for $workSpecId")
            // Cancelling the job ends constraint tracking for this id.
            it.cancel(null)
        }

        // With a reschedule pending the record stays, so backoff keeps growing across attempts;
        // otherwise the next schedule starts a fresh record.
        if (!needsReschedule) {
            synchronized(lock) {
                runAttempts.remove(workSpecId)
            }
        }
    }

    companion object {
        private val TAG = Logger.tagWithPrefix("GreedyScheduler")
    }
}
