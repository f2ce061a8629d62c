/*
 * Holds one month of bookable time slots keyed by date, together with the session count, session
 * length, per-minute price, an optional discount and an optional coupon. The therapist id is set
 * after construction. Equality, hashing and the string form are written by hand, and all three
 * cover every field, the therapist id included.
 */
package app.booking

import app.coupon.Coupon
import java.time.LocalDate

class TimeSlotsMonth(
    val slotsMap: Map<LocalDate, DayInfo>,
    private val sessionCount: Int,
    val sessionDuration: Int,
    val pricePerMinute: Float,
    val discountData: DiscountData?,
    val coupon: Coupon?
) {
    /**
     * This field sits outside the constructor but is part of equals and hashCode. Changing it
     * after the object is used as a hash key changes its hash.
     */
    var therapistUuid: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSlotsMonth) return false

        if (slotsMap != other.slotsMap) return false
        if (sessionCount != other.sessionCount) return false
        if (sessionDuration != other.sessionDuration) return false
        if (therapistUuid != other.therapistUuid) return false
        // The price is compared with compareTo rather than ==, so equality follows the same total
        // order as Float.hashCode below. For example, two NaN prices count as equal.
        if (pricePerMinute.compareTo(other.pricePerMinute) != 0) return false
        if (discountData != other.discountData) return false
        if (coupon != other.coupon) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with the usual multiply-by-31 step, in a fixed order. For
        // example, an empty map hashes to 0, and with sessionCount 2 the result after the next
        // line is 31*0+2 = 2.
        var result = slotsMap.hashCode()
        result = 31 * result + sessionCount
        result = 31 * result + sessionDuration
        result = 31 * result + (therapistUuid?.hashCode() ?: 0)
        result = 31 * result + pricePerMinute.hashCode()
        result = 31 * result + (discountData?.hashCode() ?: 0)
        result = 31 * result + (coupon?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TimeSlotsMonth(slotsMap=$slotsMap, sessionCount=$sessionCount, sessionDuration=$sessionDuration, therapistUuid=$therapistUuid, pricePerMinute=$pricePerMinute, discountData=$discountData, coupon=$coupon)"
    }
}
