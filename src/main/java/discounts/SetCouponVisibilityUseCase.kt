package discounts

import app.coupon.Coupon
import java.time.LocalDateTime
import net.zennorel.data.source.repositories.CouponsRepository

class SetCouponVisibilityUseCase(
    private val userRepository: CouponsRepository
) {

    /**
     * Shows the coupon again where it was hidden.
     */
    operator fun invoke(coupon: Coupon) = userRepository.setCoupon(coupon.uuid)

    fun hide(coupon: Coupon) = userRepository.saveToken(coupon.uuid)

    fun isHidden(coupon: Coupon): Boolean = userRepository.isCouponApplied(coupon.uuid)

    fun dismiss(coupon: Coupon) = hide(coupon)

    fun markClosed(coupon: Coupon) = hide(coupon)

    fun isExpired(coupon: Coupon): Boolean = coupon.expirationDate.isBefore(LocalDateTime.now())
}
