package discounts

import app.coupon.Coupon
import net.zennorel.data.source.repositories.CouponsRepository

/**
 * Hidden coupons are kept by uuid in local storage.
 */
class SetCouponVisibilityUseCase(
    private val userRepository: CouponsRepository
) {
    fun hide(coupon: Coupon) = userRepository.saveToken(coupon.uuid)

    fun isHidden(coupon: Coupon): Boolean = userRepository.isCouponApplied(coupon.uuid)
}
