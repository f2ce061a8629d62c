package discounts

import app.coupon.Coupon
import app.di.Result
import app.dispatchers.AppDispatchers
import app.event.CouponAppliedEvent
import kotlinx.coroutines.withContext
import net.zennorel.data.source.local.CommonEventSender
import net.zennorel.data.source.repositories.CouponsRepository

/**
 * Redeems a coupon code; a redeemed coupon is announced with CouponAppliedEvent so the lists
 * showing coupons reload.
 */
class ApplyCouponUseCase(
    private val userRepository: CouponsRepository,
    private val commonEventSender: CommonEventSender,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(code: String?): Result<Coupon> = withContext(appDispatchers.io()) {
        userRepository.redeemCoupon(code.orEmpty()).doOnSuccess { commonEventSender.send(CouponAppliedEvent(it)) }
    }
}
