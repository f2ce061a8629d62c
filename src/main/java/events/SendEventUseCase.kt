package events

import app.event.AnalyticsEvent
import net.zennorel.data.source.local.CommonEventSender

/**
 * Sends an in-app event to whoever listens through SubscribeOnEventsUseCase.
 */
class SendEventUseCase(private val commonEventSender: CommonEventSender) {

    operator fun invoke(event: AnalyticsEvent) = commonEventSender.send(event)
}
