package events

import app.event.AnalyticsEvent
import net.zennorel.data.source.local.CommonEventSender

/**
 * Puts an event on the app's event bus.
 */
class SendEventUseCase(private val commonEventSender: CommonEventSender) {

    fun send(event: AnalyticsEvent) = commonEventSender.send(event)
}
