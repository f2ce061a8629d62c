package events

import app.event.AnalyticsEvent
import kotlinx.coroutines.flow.Flow
import net.zennorel.data.source.local.CommonEventSender

/**
 * The events put on the app's event bus from now on.
 */
class SubscribeOnEventsUseCase(private val commonEventSender: CommonEventSender) {

    operator fun invoke(): Flow<AnalyticsEvent> = commonEventSender.getEvents()
}
