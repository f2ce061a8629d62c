/*
 * Collects the analytics event stream for as long as run is active. It forwards only
 * CouponAppliedEvent to onCouponApplied and ignores every other event type.
 */
package app.chat

import app.event.AnalyticsEvent
import app.event.CouponAppliedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class SubscribeEventsJob(
    private val viewModel: ChatViewModel,
) {
    suspend fun run() {
        viewModel.subscribeOnEventsUseCase().collect(EventCollector(viewModel))
    }

    private class EventCollector(
        private val viewModel: ChatViewModel,
    ) : FlowCollector<AnalyticsEvent> {
        override suspend fun emit(value: AnalyticsEvent) {
            if (value is CouponAppliedEvent) {
                viewModel.onCouponApplied()
            }
        }
    }
}
