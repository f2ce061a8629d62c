/*
 * Suspends until the sheet's view lifecycle reaches at least STARTED, then calls dismissSheet on
 * the sheet within that state.
 */
package app.booking.sheet

import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope

class BookLayoutWhenStartedLambda(
    val fragment: BookingSlotSheet
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewLifecycleOwner.lifecycle.withStarted {
            fragment.dismissSheet()
        }
    }

}
