/*
 * Sends each analytics event to three sinks. track asks every tracker whether it accepts the event
 * and, if it does, passes it the tracker's transformed copy. The companion keeps one shared
 * instance, built lazily from the application context by getInstance or replaced by setAnalytics.
 */
package analytics

import android.content.Context
import app.analytics.AppsFlyerEventSink
import app.analytics.FacebookEventSink
import app.analytics.FirebaseEventSink

class Analytics(context: Context) {

    companion object {
        /**
         * Process-wide instance; null until getInstance or setAnalytics sets it.
         */
        private var analytics: Analytics? = null

        fun getInstance(context: Context): Analytics =
            analytics ?: Analytics(context.applicationContext).also { analytics = it }

        fun getAnalytics(): Analytics? {
            return analytics
        }

        fun setAnalytics(value: Analytics?) {
            analytics = value
        }
    }

    private val trackers: Array<Tracker<*>> = arrayOf(
        FacebookEventSink(context),
        AppsFlyerEventSink(context),
        FirebaseEventSink()
    )

    fun track(event: AnalyticsEvent) {
        trackers.forEach {
            // Each tracker accepts the event type it was built for
            @Suppress("UNCHECKED_CAST")
            val tracker = it as Tracker<Any?>
            // The cast lets the event pass as Any?. transform runs only for trackers that accept
            // the event.
            if (tracker.accepts(event)) tracker.track(tracker.transform(event))
        }
    }

}
