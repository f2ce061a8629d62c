/*
 * Handles an incoming deeplink string, trying any coupon_code query parameter as a coupon before
 * passing the whole link on.
 */
package ui.main

import android.net.Uri
import app.di.Result
import kotlinx.coroutines.CoroutineScope
import net.zennorel.data.model.exception.CouponAlreadyUsedException

class HandleDeeplinkLambda(private val viewModel: MainViewModel, private val link: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val uri = Uri.parse(link)
        val couponCode = uri.getQueryParameter("coupon_code")
        if (couponCode != null) {
            val result = viewModel.applyCouponUseCase.applyCoupon(couponCode)
            if (result is Result.Failure) {
                val exception = result.exception
                // Only the already-used failure looks the coupon up again; every other failure is
                // ignored.
                if (exception is CouponAlreadyUsedException) {
                    viewModel.applyCoupon(couponCode)
                }
            }
        }

        // Runs whether or not a coupon was present, and only after the coupon attempt and its
        // possible applyCoupon call have finished.
        viewModel.handleDeeplink(link)
    }
}
