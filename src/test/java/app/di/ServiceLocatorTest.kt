/*
 * Exercises the repositories, use cases, broadcast receiver, push service and WorkManager that
 * ServiceLocator wires into the running App, with every network call going to a StandInServer. The
 * server's address is set as a system property before any test runs. Each test first signs up
 * through the repositories, then drives one path and checks either a repository's result or the
 * server's log of received requests. The server reads the time through the companion's mutable
 * now, so a test can move the clock forward without waiting. Tests whose sends happen in the
 * background poll that log for up to ten seconds instead of assuming a fixed delay.
 */
package app.di

import android.content.Intent
import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import app.model.ProfileStatus
import app.profile.usecases.LogoutUseCase
import java.util.Locale
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.IoDispatchers
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.data.source.remote.push.PbMessagingService
import net.zennorel.domain.language.SendLanguageWorker
import net.zennorel.signUpThroughRepositories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Accounts
import standin.StandInServer

/** The parts as ServiceLocator builds them for the running App, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {

    /**
     * Robolectric's application is the App declared in the manifest, and the cast throws
     * ClassCastException if it is anything else.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    // Phone entry and SMS code through the registration repository; gives the user's uuid
    private suspend fun signUp() = signUpThroughRepositories(app, server)

    @Test
    fun signsUpLogsInAndCachesTheProfile() = runBlocking {
        val userUuid = signUp()

        // The cast to Result.Success throws if the fetch failed, so a failure ends the test with
        // an exception instead of an assertion message.
        val profile = (ServiceLocator.getUserProfileRepository(app).getCurrentProfile() as Result.Success).data
        assertEquals("+34600123456", profile.phoneNumber)
        // Only phone entry and the SMS code have run, so the profile has not been filled in yet.
        assertEquals(ProfileStatus.EMPTY, profile.status)
        // The account is also stored locally under the uuid that signUp returned, and !! turns a
        // missing entry into a NullPointerException.
        assertEquals("+34600123456", ServiceLocator.getLocalDataSource(app).getAccount(userUuid)!!.phoneNumber)
    }

    @Test
    fun callWithAnExpiredAccessTokenIsRefreshedAndRetried() = runBlocking {
        signUp()
        val authRepository = ServiceLocator.getAuthRepository(app)
        // The current token is kept so it can be compared with the token held after the call.
        val expired = authRepository.getAccessToken()
        // Moving the shared clock forward by exactly the token lifetime makes the old token stale
        // on the server's next check, with no real time passing; because now lives in the
        // companion, later tests in the class also start from this advanced clock.
        now += Accounts.ACCESS_TOKEN_LIFETIME

        val profile = ServiceLocator.getUserProfileRepository(app).getCurrentProfile()

        assertEquals("+34600123456", (profile as Result.Success).data.phoneNumber)
        // A different token afterwards shows the repository fetched a new one instead of keeping
        // the expired one.
        assertNotEquals(expired, authRepository.getAccessToken())
    }

    @Test
    fun logoutClearsTheStoredSession() = runBlocking {
        signUp()
        val dispatchers = IoDispatchers
        // The use case is built by hand from ServiceLocator's parts, with the socket repository
        // bound to the app's applicationScope.
        val logoutUseCase = LogoutUseCase(
            ServiceLocator.getAuthRepository(app), ServiceLocator.getProfileRepository(app),
            ServiceLocator.getSocketRepository(app, app.applicationScope), ServiceLocator.getSupportManager(app),
            ServiceLocator.getErrorLogger(app), ServiceLocator.getUserProfileRepository(app), dispatchers
        )

        assertTrue(logoutUseCase.logout() is Result.Success)
        // After logout no access token is stored and the profile can no longer be fetched.
        assertNull(ServiceLocator.getAuthRepository(app).getAccessToken())
        assertTrue(ServiceLocator.getUserProfileRepository(app).getCurrentProfile() is Result.Failure)
    }

    @Test
    fun timeZoneChangeIsSentToTheServer() {
        runBlocking { signUp() }

        // The system's time-zone broadcast is sent from inside the app, so it reaches whatever
        // receiver the App has registered for that action.
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        // Robolectric delivers broadcasts through the paused main looper, so idling it runs the
        // receiver now.
        shadowOf(Looper.getMainLooper()).idle()

        // The send happens off the test thread, so the log is checked every 10 ms for at most 10
        // s; if the deadline passes, the assertion below fails.
        val deadline = System.currentTimeMillis() + 10000
        while (server.log.none { it.startsWith("time zone") } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Only the prefix is fixed, because the test does not choose the zone text after the
        // colon.
        assertTrue(server.log.any { it.startsWith("time zone of +34600123456: ") })
    }

    @Test
    fun newPushTokenIsSentToTheServer() {
        runBlocking { signUp() }

        // Robolectric creates the service through its normal lifecycle, and onNewToken is then
        // called directly, as if the messaging library had delivered a new token.
        Robolectric.buildService(PbMessagingService::class.java).create().get().onNewToken("push-token-1")

        val deadline = System.currentTimeMillis() + 10000
        while (server.log.none { it.startsWith("push token") } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // The loop stops at the first push-token entry, and contains then requires the exact line
        // with this user's phone and token.
        assertTrue(server.log.contains("push token of +34600123456: push-token-1"))
    }

    @Test
    fun languageWorkerSendsTheAppLanguage() {
        runBlocking { signUp() }
        // The locale is set before the worker is enqueued, and the worker's send must carry this
        // value.
        ServiceLocator.getLanguageRepository(app).setLocale(Locale.forLanguageTag("es"))

        // A single one-time request is enqueued, with no constraints added on the builder.
        ServiceLocator.getWorkManager(app).enqueue(OneTimeWorkRequestBuilder<SendLanguageWorker>().build())

        val deadline = System.currentTimeMillis() + 10000
        // The worker sends on the main thread
        while (server.log.none { it.startsWith("language") } && System.currentTimeMillis() < deadline) {
            // Unlike the waits above, this loop idles the main looper on every turn, because the
            // worker's send is posted there and would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(server.log.contains("language of +34600123456: es"))
    }

    companion object {
        /**
         * The lambda below reads this field on each request, so changing it takes effect on the
         * server immediately.
         */
        private var now = System.currentTimeMillis()
        /**
         * A single server serves every test in the class, so its log keeps entries from earlier
         * tests.
         */
        private val server = StandInServer { now }

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the address that ServerHosts reads back from this property.
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
