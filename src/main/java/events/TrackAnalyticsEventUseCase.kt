/*
 * Every entry point forwards to track, which hands the event to Analytics once. None of them
 * filters, batches or changes the event.
 */
package events

import analytics.Analytics
import analytics.AnalyticsEvent

/**
 * Sends one analytics event; callers name the call track, invoke or execute.
 */
class TrackAnalyticsEventUseCase(private val analytics: Analytics) {

    fun track(event: AnalyticsEvent) = analytics.track(event)

    operator fun invoke(event: AnalyticsEvent) = track(event)

    fun execute(event: AnalyticsEvent) = track(event)

    fun logEvent(event: AnalyticsEvent) = track(event)
}
