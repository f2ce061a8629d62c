package events

import net.zennorel.data.source.local.CommonEventSender

/**
 * The in-app events, for as long as the caller collects.
 */
class SubscribeOnEventsUseCase(private val commonEventSender: CommonEventSender) {

    operator fun invoke() = commonEventSender.getEvents()
}
