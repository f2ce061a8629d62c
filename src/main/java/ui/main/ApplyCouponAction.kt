/*
 * Applies a coupon code through the view model's use case and turns the result into a one-shot
 * event: the returned uuid goes to notification events, a failure message goes to error messages,
 * and an already-used coupon is passed back to the view model's applyCoupon.
 */
package ui.main

import app.di.Result
import app.util.Event
import net.zennorel.data.model.exception.CouponAlreadyUsedException

internal class ApplyCouponAction(private val viewModel: MainViewModel, private val couponCode: String) {

    suspend fun run() {
        when (val response = viewModel.applyCouponUseCase.applyCoupon(couponCode)) {
            is Result.Success -> viewModel.notificationEvents.setValue(
                Event(response.data.uuid)
            )
            is Result.Failure -> {
                val exception = response.exception
                // An already-used coupon is not shown as an error. It is looked up among the
                // user's coupons instead.
                when (exception) {
                    is CouponAlreadyUsedException -> viewModel.applyCoupon(couponCode)
                    else -> {
                        val message = exception.message
                        // Failures without a message post nothing.
                        if (message != null) viewModel.errorMessages.setValue(Event(message))
                    }
                }
            }
        }
    }
}
