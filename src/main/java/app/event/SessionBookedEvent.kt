/*
 * AnalyticsEvent carrying an expert's uuid; equality compares that string.
 */
package app.event

data class SessionBookedEvent(val expertUuid: String) : AnalyticsEvent()
