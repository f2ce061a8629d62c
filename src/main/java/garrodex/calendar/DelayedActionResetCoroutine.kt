/*
 * Suspends for 1.5 seconds, then clears the visualization fragment's isImageLoading flag.
 */
package garrodex.calendar

import kotlinx.coroutines.delay

internal suspend fun DreamVisualizationFragment.delayedActionReset() {
    delay(1_500)
    isImageLoading = false
}
