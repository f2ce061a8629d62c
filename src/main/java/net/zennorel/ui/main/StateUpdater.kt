/*
 * Forwards each payment state to the navigator to show it as a payment status.
 */
package net.zennorel.ui.main

import app.purchases.PaymentState

class StateUpdater(private val activity: MainActivity) : (PaymentState) -> Unit {

    override fun invoke(state: PaymentState) {
        activity.fragmentNavigator.showPaymentStatus(state)
    }
}
