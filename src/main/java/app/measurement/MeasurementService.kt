package app.measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import app.compat2.ContinuationOutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MeasurementService {

    abstract suspend fun getMeasurementApiStatus(): Int

    /**
     * Register a trigger URI.
     *
     * @param trigger the trigger's URI
     */
    abstract suspend fun registerTrigger(trigger: Uri)

    /**
     * Register a website source.
     *
     * @param webSource source request object
     */
    abstract suspend fun registerWebSource(webSource: WebSourceRequest)

    /**
     * Register a website trigger.
     *
     * @param webTrigger trigger request object
     */
    abstract suspend fun registerWebTrigger(webTrigger: WebTriggerRequest)

    /**
     * Register an app source URI.
     *
     * @param sourceUri the app's source
     * @param inputEvent the input event, can be `null`
     */
    abstract suspend fun registerSource(sourceUri: Uri, inputEvent: InputEvent?)

    /**
     * Delete registrations matching the given request.
     *
     * @param deleteRequest object used to indicate deletion parameters, see [DeletionRequest]
     * for details.
     */
    abstract suspend fun deleteRegistrations(deleteRequest: DeletionRequest)

    /**
     * Lint's API-level checks are off for this class, so it must only be constructed where
     * MeasurementManager exists.
     */
    @SuppressLint("NewApi", "ClassVerificationFailure")
    class MeasurementManagerService(
        context: Context
    ) : MeasurementService() {

        // Resolved once at construction; the non-null type makes a missing system service fail
        // here, not on each call.
        private val measurementManager: MeasurementManager =
            context.getSystemService(MeasurementManager::class.java)

        override suspend fun registerSource(sourceUri: Uri, inputEvent: InputEvent?) {
            // Each call suspends until ContinuationOutcomeReceiver gets the platform's outcome;
            // the value is discarded, hence Any.
            suspendCancellableCoroutine<Any> {
                // Runnable::run runs the callback on whatever thread the platform invokes it from,
                // with no executor hop.
                measurementManager.registerSource(sourceUri, inputEvent, Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }

        override suspend fun registerTrigger(trigger: Uri) {
            suspendCancellableCoroutine<Any> {
                measurementManager.registerTrigger(trigger, Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }

        override suspend fun registerWebSource(webSource: WebSourceRequest) {
            suspendCancellableCoroutine<Any> {
                measurementManager.registerWebSource(webSource.toPlatformRequest(), Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }

        override suspend fun registerWebTrigger(webTrigger: WebTriggerRequest) {
            suspendCancellableCoroutine<Any> {
                measurementManager.registerWebTrigger(webTrigger.toPlatformRequest(), Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }

        override suspend fun getMeasurementApiStatus(): Int {
            // Suspends until the platform reports the status Int through the receiver.
            return suspendCancellableCoroutine {
                measurementManager.getMeasurementApiStatus(Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }

        override suspend fun deleteRegistrations(deleteRequest: DeletionRequest) {
            suspendCancellableCoroutine<Any> {
                measurementManager.deleteRegistrations(deleteRequest.toPlatformRequest(), Runnable::run, ContinuationOutcomeReceiver(it))
            }
        }
    }
}
