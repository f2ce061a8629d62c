/*
 * Redeems a coupon code on the IO dispatcher. On success it sends a CouponAppliedEvent through the
 * shared event sender, then returns the result.
 */
package discounts

import app.coupon.Coupon
import app.di.Result
import app.dispatchers.AppDispatchers
import app.event.CouponAppliedEvent
import kotlinx.coroutines.withContext
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.repositories.CouponsRepository

class ApplyCouponUseCase(
    private val userRepository: CouponsRepository,
    private val commonEventSender: CommonEventSender,
    private val appDispatchers: AppDispatchers
) {

    /**
     * Redeems the code; an applied coupon is announced to the screens that show coupons.
     */
    suspend fun applyCoupon(code: String): Result<Coupon> = withContext(appDispatchers.io) {
        // The event carries the redeemed coupon and is sent only on success; a failure is returned
        // untouched.
        userRepository.redeemCoupon(code).doOnSuccess { commonEventSender.send(CouponAppliedEvent(it)) }
    }

    /**
     * A null code is sent on as an empty string rather than refused here.
     */
    suspend operator fun invoke(code: String?): Result<Coupon> = applyCoupon(code.orEmpty())
}
