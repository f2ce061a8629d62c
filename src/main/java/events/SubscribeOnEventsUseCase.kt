package events

import app.event.AnalyticsEvent
import kotlinx.coroutines.flow.SharedFlow
import net.zennorel.data.source.local.CommonEventSender

class SubscribeOnEventsUseCase(
    private val commonEventSender: CommonEventSender
) {
    operator fun invoke(): SharedFlow<AnalyticsEvent> = commonEventSender.getEvents()
}
