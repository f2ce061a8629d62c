/*
 * Drives the app under Robolectric against a local StandInServer and checks what the analytics
 * SDKs write to the log. ObservedApp wires up the measurement service, the permissions and verbose
 * SDK logging before App.onCreate runs, and the test reads ShadowLog to see which events each SDK
 * took. The companion starts the server and puts its address in a system property before any test,
 * because ServiceLocator reads it when it builds its clients. The test taps a package to produce a
 * click event, then stores an unsent purchase and cycles the activity so the app delivers it,
 * asserting that only Facebook records the purchase.
 */
package app.analytics

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import app.purchases.PurchasesFragment
import billing.model.UnsentPurchase
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.android.gms.measurement.AppMeasurementService
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.lifecycleOf
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

/**
 * The app on a device where the analytics SDKs can be watched: the device, as a phone does, binds
 * the app's own measurement service and grants the manifest's normal permissions (Robolectric does
 * neither by itself); the SDKs log what they do.
 */
class ObservedApp : App() {
    /**
     * Every step runs before super.onCreate, because the SDKs start inside App.onCreate and must
     * find the bound service, the permissions and debug logging already in place.
     */
    override fun onCreate() {
        val measurement = ComponentName(this, AppMeasurementService::class.java)
        val bind = Intent("com.google.android.gms.measurement.START").setComponent(measurement)
        // Builds and creates a real AppMeasurementService so that its onBind binder can be handed
        // out for the bind intent below.
        val service = Robolectric.buildService(AppMeasurementService::class.java, bind).create().get()
        // From now on, a bindService call with this intent receives the service's binder rather
        // than failing to resolve.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, measurement, service.onBind(bind))
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK)
        // Lets the "FA" tag log at VERBOSE, which is the level of the "Logging event" lines
        // asserted below.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        AppsFlyerLib.getInstance().setDebugLog(true)
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        super.onCreate()
    }
}

/** Events of the user's actions pass through the tracking use case to Firebase, AppsFlyer and Facebook. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ObservedApp::class)
class AnalyticsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Returns the messages of every log entry whose tag starts with tag and whose text contains
     * text. The whole ShadowLog history is scanned on each call, so earlier matches stay counted.
     */
    private fun logs(tag: String, text: String) = ShadowLog.getLogs().filter { it.tag.startsWith(tag) && text in it.msg }.map { it.msg }

    // The in-app event tasks that AppsFlyer's queue took
    private fun appsFlyerEvents() = logs("AppsFlyer_", "INAPP-").flatMap { Regex("INAPP-\\d+").findAll(it).map { m -> m.value } }.distinct()

    @Test
    fun aPackageTappedAndAPurchaseDelivered_reachFirebaseAppsFlyerAndFacebook() {
        signUpWithProfile(app, server, "600300001")
        val activity = startApp()
        // Waits for the first fragment, so the check below sees the app at rest before any tap,
        // with no in-app event queued yet.
        idleUntil { activity.fragmentNavigator.getCurrentFragment() != null }
        assertTrue(appsFlyerEvents().isEmpty())

        // Account -> "Top up the balance": a package tapped goes to the store (which answers that the user cancelled)
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.destinationAccount
        // Drains the main looper so the tab switch's fragment transaction runs before the support
        // container is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { activity.findViewById<View>(R.id.support_container) != null }
        activity.findViewById<View>(R.id.support_container).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is PurchasesFragment && it.view != null } }
        val list = activity.supportFragmentManager.fragments.filterIsInstance<PurchasesFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.purchases_recycler)
        // The recycler binds its rows after layout. Position 0 is the first package in the list.
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()

        // Firebase's measurement logs the event; AppsFlyer queues it as an in-app event, held while reporting is stopped
        assertTrue(idleUntil { logs("FA", "Logging event: origin=app,name=screen_purchase_click,").isNotEmpty() })
        // Exactly one distinct INAPP id means the tap was queued once. The next line looks for
        // that same id in the blocked-task log line.
        assertTrue(idleUntil { appsFlyerEvents().size == 1 })
        assertTrue(logs("AppsFlyer_", "new task was blocked: ${appsFlyerEvents().single()}").isNotEmpty())

        // A purchase stored unsent, as the app stores one before it reaches the server; the app leaves and comes back and
        // delivers it: Facebook's SDK creates its purchase event from the store's price
        runBlocking { ServiceLocator.getBillingRepository(app, app.applicationScope).startChat(UnsentPurchase("token-a1", "sessions_5", 1_700_000_000_000)) }
        // Pausing and stopping, then restarting and resuming the activity, is what makes the app
        // pick up the stored purchase and send it.
        lifecycleOf(activity).apply { pause().stop() }.restart().start().resume()
        assertTrue(idleUntil(20) { logs("FacebookSDK.AppEvents", "Created app event").isNotEmpty() })
        // The Facebook log line carries the event JSON between its first and last single quote.
        // single() also checks that only one app event was created.
        val purchase = JSONObject(logs("FacebookSDK.AppEvents", "Created app event").single().substringAfter("'").substringBeforeLast("'"))
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"))
        // The value is the store's price for sessions_5, compared exactly with a delta of 0.
        assertEquals(44.99, purchase.getDouble("_valueToSum"), 0.0)
        assertEquals("USD", purchase.getString("fb_currency"))
        assertEquals("sessions_5", purchase.getString("fb_content_id"))
        // Neither Firebase nor AppsFlyer takes the purchase event
        assertEquals(1, appsFlyerEvents().size)
        assertTrue(logs("FA", "name=EVENT_PURCHASE").isEmpty())
    }

    companion object {
        /**
         * One server per test class, started once for all its tests.
         */
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
