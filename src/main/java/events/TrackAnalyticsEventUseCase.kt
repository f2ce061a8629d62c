package events

import analytics.Analytics
import analytics.AnalyticsEvent

class TrackAnalyticsEventUseCase(
    private val analytics: Analytics
) {
    operator fun invoke(event: AnalyticsEvent) = analytics.track(event)
}
