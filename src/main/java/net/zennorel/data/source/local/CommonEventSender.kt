/*
 * Relays analytics events to whoever collects them. send launches each emit in the given scope so
 * callers never suspend, and getEvents hands out a read-only view of the same stream.
 */
package net.zennorel.data.source.local

import app.event.AnalyticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CommonEventSender(private val scope: CoroutineScope) {

    /**
     * With no replay or buffer, an emit waits for every current collector, and an event sent while
     * no one collects is dropped.
     */
    private val publisher = MutableSharedFlow<AnalyticsEvent>()

    fun send(event: AnalyticsEvent) {
        scope.launch {
            publisher.emit(event)
        }
    }

    fun getEvents(): SharedFlow<AnalyticsEvent> = publisher.asSharedFlow()
}
