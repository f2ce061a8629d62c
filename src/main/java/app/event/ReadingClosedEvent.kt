/*
 * A single shared AnalyticsEvent object with no data; every use refers to it.
 */
package app.event

object ReadingClosedEvent : AnalyticsEvent()
