/*
 * Bundles slot data: single, double and occupied slots, days off and vacations, the date range,
 * session counts and periods, and pricing, first-booking and coupon details. Every list field and
 * the pricing fields are nullable, so readers must handle absent values.
 */
package app.timeslot

import app.coupon.CouponResponse

data class TimeSlotsResponse(

    val singleSlots: List<TimeSlotResponse>?,
    val doubleSlots: List<TimeSlotResponse>?,

    val occupiedSlots: List<OccupiedSlotResponse>?,

    val startDateTime: String,
    val endDateTime: String,

    val dayOffs: List<DayOffResponse>?,
    val vacations: List<DayOffResponse>?,

    val sessionPeriods: List<Any>?,

    val sessionCount: Int,
    val timeoutBeforeBooking: Int,
    val availableNowTypes: List<String>?,
    val sessionPeriod: Int,
    val doubleSessionPeriod: Int,

    val pricePerMin: Float?,
    val fullPricePerMin: Float?,
    val firstBook: Boolean?,
    val discountPercentage: Int?,
    val coupon: CouponResponse?

)
