/*
 * Deeplink holding a coupon code read from the code query parameter.
 */
package deeplink

import deeplink.Deeplink

data class CouponDeeplink(
    val code: String,
) : Deeplink()
