/*
 * Holds two integers, beforeNextSession and sessionPeriod; no units are given here.
 */
package app.timeslot

data class OccupationNowValidationResponse(
    val beforeNextSession: Int,
    val sessionPeriod: Int
)
