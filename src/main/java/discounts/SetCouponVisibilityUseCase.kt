/*
 * Per-coupon visibility that the repository keeps under the coupon's uuid. save picks hide or show
 * from the coupon's own hidden flag, and dismiss and markClosed both route to hide.
 */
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

    /**
     * Keeps the coupon hidden or shown as it is now.
     */
    fun save(coupon: Coupon) = if (coupon.hidden) hide(coupon) else invoke(coupon)

    fun isHidden(coupon: Coupon): Boolean = userRepository.isCouponApplied(coupon.uuid)

    fun dismiss(coupon: Coupon) = hide(coupon)

    fun markClosed(coupon: Coupon) = hide(coupon)

    /**
     * Compared with the device's current local time: a coupon counts as expired once its
     * expiration date lies strictly in the past.
     */
    fun isExpired(coupon: Coupon): Boolean = coupon.expirationDate.isBefore(LocalDateTime.now())
}
