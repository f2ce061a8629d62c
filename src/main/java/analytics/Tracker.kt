/*
 * Contract for an analytics sink. Analytics calls accepts, then transform, then track.
 */
package analytics

abstract class Tracker<E> {
    abstract fun track(event: E)
    abstract fun accepts(event: AnalyticsEvent): Boolean
    abstract fun transform(event: AnalyticsEvent): AnalyticsEvent
}
