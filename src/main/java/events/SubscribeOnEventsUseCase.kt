/*
 * Returns the shared sender's event stream, so a screen can receive what other screens send.
 */
package events

import net.zennorel.data.source.local.CommonEventSender

class SubscribeOnEventsUseCase(
    private val commonEventSender: CommonEventSender
) {

    /**
     * The events screens send each other.
     */
    operator fun invoke() = commonEventSender.getEvents()
}
