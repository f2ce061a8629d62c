/*
 * Wraps a coupon as an incoming chat message whose own equality, hash and text depend on the
 * coupon alone.
 */
package app.chat2

import app.coupon.Coupon

class CouponMessage(
    val coupon: Coupon
) : IncomingMessage() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CouponMessage) return false

        if (coupon != other.coupon) return false

        return true
    }

    /**
     * Reuses the coupon's hash, which matches equals.
     */
    override fun hashCode(): Int {
        return coupon.hashCode()
    }

    override fun toString(): String {
        return "CouponMessage(coupon=$coupon)"
    }
}
