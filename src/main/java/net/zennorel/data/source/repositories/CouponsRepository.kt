/*
 * Declares coupon lookup, listing and redemption as suspend calls that return a Resource success
 * or failure. It also declares synchronous calls to save a token and to mark or check an applied
 * coupon by uuid.
 */
package net.zennorel.data.source.repositories

import app.coupon.Coupon
import app.di.Result as Resource

interface CouponsRepository {
    fun saveToken(token: String)

    /**
     * Takes a nullable code and may return a null coupon, unlike getCoupon.
     */
    suspend fun getCouponOrNull(couponCode: String?): Resource<Coupon?>
    /**
     * Unlike getCouponOrNull, this needs a non-null code, and a success always carries a coupon.
     */
    suspend fun getCoupon(couponText: String): Resource<Coupon>

    suspend fun getCoupons(): Resource<List<Coupon>>

    /**
     * Redeems by coupon uuid rather than by code text, and returns the coupon.
     */
    suspend fun redeemCoupon(uuid: String): Resource<Coupon>

    /**
     * Synchronous check, without a Resource wrapper, by coupon uuid.
     */
    fun isCouponApplied(uuid: String): Boolean

    /**
     * Sets the coupon by uuid; isCouponApplied is the synchronous check by the same uuid.
     */
    fun setCoupon(uuid: String)
}
