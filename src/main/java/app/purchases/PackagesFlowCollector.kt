/*
 * Watches app events and clears the view model's purchase-in-progress flag when a ShareTappedEvent
 * arrives, ignoring every other value.
 */
package app.purchases

import app.event.ShareTappedEvent
import kotlinx.coroutines.flow.FlowCollector

class PackagesFlowCollector<T>(private val viewModel: PackagesViewModel) : FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        if (value is ShareTappedEvent) {
            viewModel.purchaseInProgress = false
        }
    }
}
