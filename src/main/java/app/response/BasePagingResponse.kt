/*
 * One page of a paged response. content holds the items, number and size describe the page, and
 * the other fields give totals and first/last flags. The three nullable fields make null a
 * separate case from false or no coupon.
 */
package app.response

import app.coupon.CouponResponse

data class BasePagingResponse<T>(val content: List<T>,
                                 val paymentRequired: Boolean?,
                                 val totalPages: Int,
                                 val last: Boolean,
                                 val totalElements: Int,
                                 val first: Boolean,
                                 val numberOfElements: Int,
                                 val size: Int,
                                 val number: Int,
                                 val coupon: CouponResponse?,
                                 val showLangsCatalogue: Boolean?)
