/*
 * Checks that a purchase the server refuses ends up as a Sentry event on the StandInServer's
 * error-report endpoint. ReportingApp writes that endpoint's DSN into the manifest metadata before
 * App.onCreate, so Sentry starts with it. For that to work, the companion's server must already be
 * started and reachable as ErrorReportTest.server when the application is created. The test stores
 * an unsent purchase of an unknown product, cycles the activity so the app resends it, then
 * inspects the one report received.
 */
package app.analytics

import app.di.ServiceLocator
import billing.model.UnsentPurchase
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.lifecycleOf
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** The app built with a Sentry DSN (the manifest's io.sentry.dsn): the stand-in's error-report service. */
class ReportingApp : App() {
    override fun onCreate() {
        // Robolectric's package info is mutable here, and the DSN written into it is read when
        // Sentry starts inside super.onCreate.
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo.metaData
            .putString("io.sentry.dsn", ErrorReportTest.server.errorReports.dsn)
        super.onCreate()
    }
}

/** An error the app catches reaches its error logger, Sentry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReportingApp::class)
class ErrorReportTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun aPurchaseTheServerRefuses_isReportedToSentry() {
        signUpWithProfile(app, server, "600300002")
        val activity = startApp()
        idleUntil { activity.fragmentNavigator.getCurrentFragment() != null }
        // The server's uuid for this account is the value the report's user id must equal.
        val user = server.accounts.accountByPhone("+34600300002").uuid

        // A purchase of a product the server no longer sells, stored unsent: when the app comes back it is resent,
        // refused on each try, then logged
        val billing = ServiceLocator.getBillingRepository(app, app.applicationScope)
        runBlocking { billing.startChat(UnsentPurchase("token-b1", "sessions_3", 1_700_000_000_000)) }
        lifecycleOf(activity).apply { pause().stop() }.restart().start().resume()
        val message = "Unknown product sessions_3"
        // Matches reports by their formatted message, so reports of any other error are ignored.
        fun reported() = server.errorReports.events.filter { it.getAsJsonObject("message")?.get("formatted")?.asString == message }
        // The longer wait gives every retry time to be refused before the error is logged.
        assertTrue(idleUntil(30) { reported().isNotEmpty() })

        // One report, of the user, with the breadcrumb of the purchase's failure; the purchase stays unsent
        val report = reported().single()
        assertEquals(user, report.getAsJsonObject("user")["id"].asString)
        val crumb = report.getAsJsonArray("breadcrumbs").map { it.asJsonObject }.last()
        assertEquals(listOf(message, "purchase", "error"), listOf("message", "category", "level").map { crumb[it].asString })
        // The refused purchase is kept: its token is still the only active one.
        assertEquals(listOf("token-b1"), runBlocking { billing.getActiveChatIds() }.map { it.token })
    }

    companion object {
        /**
         * Internal rather than private, because ReportingApp reads the DSN from it.
         */
        internal val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
