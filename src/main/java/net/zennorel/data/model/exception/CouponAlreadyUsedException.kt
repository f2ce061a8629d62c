/*
 * Signals a coupon that was already used; the message may be null.
 */
package net.zennorel.data.model.exception

class CouponAlreadyUsedException(message: String?) : Exception(message)
