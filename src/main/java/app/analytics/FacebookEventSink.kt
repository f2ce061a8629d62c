/*
 * Sends purchase events to the Facebook AppEventsLogger. accepts admits only names in fbEvents,
 * and transform returns the event unchanged. track turns the event's params into the amount,
 * currency and content bundle that logPurchase expects.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import analytics.AnalyticsEvent
import analytics.Tracker

import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

class FacebookEventSink(
    context: Context,
) : Tracker<AnalyticsEvent>() {

    private val fbEvents = setOf(
        "EVENT_PURCHASE",
    )

    /**
     * The logger is built once, from the constructor's context, and is reused for every purchase.
     */
    private val logger = AppEventsLogger.newLogger(context)

    override fun accepts(event: AnalyticsEvent): Boolean = event.name in fbEvents

    override fun transform(event: AnalyticsEvent): AnalyticsEvent = event

    override fun track(event: AnalyticsEvent) {
        // Events with any other name are dropped without logging.
        if (event.name == "EVENT_PURCHASE") {
            val params = event.params
            params?.let {
                // The cast throws if AMOUNT is missing or is not a Double; an Int amount of 5, for
                // example, fails here.
                val amount = BigDecimal.valueOf(it["AMOUNT"] as Double)
                // Currency.getInstance needs an ISO 4217 code such as "USD" and throws
                // IllegalArgumentException otherwise.
                val currency = Currency.getInstance(it["CURRENCY"] as String)

                val parameters = Bundle()
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, it["CONTENT_ID"] as String)
                logger.logPurchase(amount, currency, parameters)
            }
        }
    }
}
