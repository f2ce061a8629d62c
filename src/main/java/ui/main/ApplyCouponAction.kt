package ui.main

import app.di.Result
import app.util.Event
import net.zennorel.data.model.exception.CouponAlreadyUsedException

internal class ApplyCouponAction(private val viewModel: MainViewModel, private val couponCode: String) {

    suspend fun run() {
        when (val response = viewModel.applyCouponUseCase.applyCoupon(couponCode)) {
            is Result.Success -> viewModel.notificationEvents.k(
                Event(response.data.result)
            )
            is Result.Failure -> {
                val exception = response.exception
                // An already-used coupon is not shown as an error. It goes to the support-unread
                // check instead.
                when (exception) {
                    is CouponAlreadyUsedException -> viewModel.checkSupportUnread(couponCode)
                    else -> {
                        val message = exception.message
                        // A failure without a message produces no error event.
                        if (message != null) viewModel.errorMessages.k(Event(message))
                    }
                }
            }
        }
    }
}
