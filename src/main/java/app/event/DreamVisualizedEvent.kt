/*
 * AnalyticsEvent carrying a dream id; equality compares that id.
 */
package app.event

data class DreamVisualizedEvent(val dreamId: Int): AnalyticsEvent()
