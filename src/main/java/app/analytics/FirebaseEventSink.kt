/*
 * Logs a fixed set of app events to Firebase Analytics. accepts admits only names in
 * firebaseEvents. transform swaps four custom names for Firebase's predefined event names and
 * passes every other event through unchanged. track converts the params map to a Bundle and logs
 * it on the default Firebase instance.
 */
package app.analytics

import androidx.core.os.bundleOf

import analytics.AnalyticsEvent
import analytics.Tracker

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

class FirebaseEventSink : Tracker<AnalyticsEvent>() {
    private val firebaseAnalytics = Firebase.analytics
    /**
     * Only events whose names appear here are accepted. Any new Firebase event must be added to
     * this set.
     */
    private val firebaseEvents =
        setOf(
            "screen_purchase_click",
            "first_chat",
            "paid_chat",
            "sms_request",
            "login",
            "sign_up",
            "tutorial_begin",
            "tutorial_complete",
            "sms_activate",
            "horoscope_widget_click",
            "horoscope_date_entered",
            "horoscope_read",
            "dream_widget_click",
            "dream_interpretation",
            "dream_visualization",
            "dream_session",
            "dream_purchase",
            "dream_subscription",
            "video_view",
        )

    override fun accepts(event: AnalyticsEvent): Boolean = event.name in firebaseEvents

    override fun track(event: AnalyticsEvent) {
        // Each map entry becomes a Pair, and the pairs are spread into bundleOf. Null params give
        // a null bundle. bundleOf throws IllegalArgumentException for a value type a Bundle cannot
        // hold.
        val params = event.params?.map { e -> e.toPair() }?.toTypedArray()?.let { bundleOf(*it) }
        firebaseAnalytics.logEvent(event.name, params)
    }

    /**
     * For example, an event named "login" becomes an AnalyticsEvent named
     * FirebaseAnalytics.Event.LOGIN with the same params. An event named "video_view" is returned
     * as is.
     */
    override fun transform(event: AnalyticsEvent): AnalyticsEvent =
        when (event.name) {
            "login" -> {
                AnalyticsEvent(FirebaseAnalytics.Event.LOGIN, event.params)
            }
            "sign_up" -> {
                AnalyticsEvent(FirebaseAnalytics.Event.SIGN_UP, event.params)
            }
            "tutorial_begin" -> {
                AnalyticsEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, event.params)
            }
            "tutorial_complete" -> {
                AnalyticsEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, event.params)
            }
            else -> event
        }
}
