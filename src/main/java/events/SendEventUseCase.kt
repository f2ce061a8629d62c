/*
 * Sends an event through the shared event sender; send and invoke do the same thing.
 */
package events

import app.event.AnalyticsEvent
import net.zennorel.data.source.local.CommonEventSender

class SendEventUseCase(
    private val commonEventSender: CommonEventSender
) {

    operator fun invoke(event: AnalyticsEvent) = commonEventSender.send(event)

    fun send(event: AnalyticsEvent) = invoke(event)
}
