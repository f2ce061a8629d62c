/*
 * Pairs a list of items with a coupon, which may be null.
 */
package app.response

import app.coupon.Coupon

data class BaseListInfo<T>(val list: List<T>, val coupon: Coupon?)
