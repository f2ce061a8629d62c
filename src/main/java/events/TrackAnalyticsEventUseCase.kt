package events

import analytics.Analytics
import analytics.AnalyticsEvent

/**
 * Hands a screen's analytics event to every sink through Analytics.
 */
class TrackAnalyticsEventUseCase(private val analytics: Analytics) {

    fun execute(event: AnalyticsEvent) = analytics.track(event)
}
