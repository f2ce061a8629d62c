/*
 * Receives AppsFlyer conversion and app-open attribution callbacks and logs each payload under
 * app.tag, one line per key. Only onConversionDataSuccess acts on the data: on a first launch
 * carrying media source, campaign and af_dp values, it caches an INSTALL DeeplinkData through the
 * user profile repository from ServiceLocator. The failure and app-open callbacks only log.
 */
package app.lifecycle

import android.util.Log
import app.di.ServiceLocator
import app.model.DeeplinkType
import app.model.DeeplinkData
import com.appsflyer.AppsFlyerConversionListener
import net.zennorel.App

class AttributionListener(private val app: App) : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
        Log.d(app.tag, "onConversionDataSuccess: $conversionData")
        for (key in conversionData.keys) {
            Log.d(app.tag, "$key = ${conversionData[key]}")
        }

        // The value is cast, not parsed: a missing key gives null and skips caching, while a
        // present non-Boolean value throws ClassCastException.
        val isFirstInstance = conversionData["is_first_launch"] as Boolean?
        if (isFirstInstance != null) {
            val mediaSource = conversionData["media_source"]
            val campaignName = conversionData["campaign"]
            val afDeepLink = conversionData["af_dp"]

            // The launch must be a first one and all three values must be present, or nothing is
            // cached; the as String casts below throw if any value is not a String.
            if (isFirstInstance && mediaSource != null && campaignName != null && afDeepLink != null) {
                ServiceLocator.getUserProfileRepository(app).cacheSettings(
                    DeeplinkData(
                        DeeplinkType.INSTALL,
                        mediaSource as String,
                        campaignName as String,
                        afDeepLink as String,
                        false
                    )
                )
            }
        }
    }

    override fun onConversionDataFail(errorMessage: String) {
        Log.d(app.tag, "onConversionDataFail: $errorMessage")
    }

    override fun onAppOpenAttribution(conversionData: Map<String, String>) {
        Log.d(app.tag, "onAppOpenAttribution: $conversionData")
        for (key in conversionData.keys) {
            Log.d(app.tag, "$key = ${conversionData[key]}")
        }
    }

    override fun onAttributionFailure(errorMessage: String) {
        Log.d(app.tag, "onAttributionFailure: $errorMessage")
    }

}
