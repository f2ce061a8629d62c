/*
 * Forwards analytics events to AppsFlyer through the AppsFlyerLib singleton. accepts admits only
 * names in afEvents, transform returns the event unchanged, and track does the logging. Purchase
 * events are rebuilt with AppsFlyer's standard purchase keys, and every other event is logged
 * under its own name with its raw params.
 */
package app.analytics

import android.content.Context

import analytics.AnalyticsEvent
import analytics.Tracker

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

import java.util.HashMap

class AppsFlyerEventSink(
    private val context: Context,
) : Tracker<AnalyticsEvent>() {

    private val afEvents = setOf(
        "screen_purchase_click",
    )

    override fun accepts(event: AnalyticsEvent): Boolean = event.name in afEvents

    override fun transform(event: AnalyticsEvent): AnalyticsEvent = event

    override fun track(event: AnalyticsEvent) {
        // A purchase is logged as AFInAppEventType.PURCHASE, not under its own name, so AppsFlyer
        // records it as revenue.
        if (event.name == "EVENT_PURCHASE") {
            // When params is null, a purchase logs nothing at all.
            event.params?.let { params ->
                val afValues = HashMap<String, Any>()
                // Each `!!` throws if its key is missing or null, so a purchase must carry AMOUNT,
                // CONTENT_ID and CURRENCY.
                afValues[AFInAppEventParameterName.REVENUE] = params["AMOUNT"]!!
                afValues[AFInAppEventParameterName.CONTENT_ID] = params["CONTENT_ID"]!!
                afValues[AFInAppEventParameterName.CURRENCY] = params["CURRENCY"]!!
                AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, afValues)
            }
        } else {
            AppsFlyerLib.getInstance().logEvent(context, event.name, event.params)
        }
    }
}
