/*
 * Runs the app's background workers through WorkManager's test driver, with each class under
 * Robolectric using WorkDriverApp so that the app's WorkManager is the driven one. A test signs
 * up, starts the app and lets it enqueue its unique work. Then runUniqueWork marks that request's
 * delay and constraints met so it runs at once. The result is read from the server's log or from
 * the stored token. Each class starts its own server before the app is created and points
 * ServerHosts.PROPERTY at it.
 */
package net.zennorel.domain

import android.os.Looper
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.di.ServiceLocator
import app.profile.therapists.TherapistListFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.profileFromList
import net.zennorel.lifecycleOf
import net.zennorel.signUpThroughRepositories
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

/** The app whose WorkManager is WorkManager's test driver, set up as the app's own would be on first use. */
class WorkDriverApp : App() {
    override fun onCreate() {
        // Done before super.onCreate, so anything App.onCreate asks of WorkManager already finds
        // the test instance built from the app's own configuration.
        WorkManagerTestInitHelper.initializeTestWorkManager(this, workManagerConfiguration)
        super.onCreate()
    }
}

/** The one pending request of the app's unique work, run: its delay and constraints met. */
private fun runUniqueWork(app: App, name: String) {
    // single throws unless exactly one request exists under the name, so callers must wait for the
    // enqueue first.
    val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()
    // The driver is null unless the test WorkManager was initialised, as WorkDriverApp does.
    WorkManagerTestInitHelper.getTestDriver(app)!!.apply {
        setInitialDelayMet(work.id)
        setAllConstraintsMet(work.id)
    }
}

/** The workers, each run by WorkManager from the app's own enqueueing, reaching the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WorkDriverApp::class)
class WorkersTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun theFirstStartSendsTheDevicesLanguage() {
        // The user is registered before startApp, so the app starts with the user whose phone the
        // awaited log line names.
        runBlocking { signUpThroughRepositories(app, server) }

        startApp()

        assertTrue(idleUntil { server.log.any { it.startsWith("language of +34600123456: ") } })
    }

    companion object {
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}

/**
 * The passcode worker apart, in a JVM of its own: the process lifecycle is one for all the tests
 * of a JVM, and another test's app left in the foreground would keep it started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = WorkDriverApp::class)
class PasscodeWorkerTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun leavingTheAppLocksItsPasscode() {
        runBlocking { signUpThroughRepositories(app, server) }
        // The token starts with the flag after its colon set to false, and the test expects the
        // worker to keep the same digits and set the flag to true.
        ServiceLocator.getProfileRepository(app).setToken("2580:false")
        val activity = startApp()

        // The app leaves the foreground (the process is told after its 700 ms grace)
        lifecycleOf(activity).pause().stop()
        // One second of main-looper time passes the 700 ms grace, so the lifecycle change is
        // delivered before the work is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        runUniqueWork(app, "setPasscode")

        // The wait's result is not asserted; the assertEquals that follows reports the token
        // actually stored if it never changed.
        idleUntil { ServiceLocator.getProfileRepository(app).getToken() == "2580:true" }
        assertEquals("2580:true", ServiceLocator.getProfileRepository(app).getToken())
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}

/** The statistics worker apart, in a JVM of its own: ServiceLocator keeps the first app's WorkManager for the JVM. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WorkDriverApp::class)
class ProfileViewsWorkerTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun aViewedProfileIsCountedAndSentAMinuteLater() {
        signUpWithProfile(app, server, "600123457")
        val activity = startApp()
        // The first choice of a therapist: Laura's profile opened from the list
        assertTrue(idleUntil { activity.fragmentNavigator.getCurrentFragment() is TherapistListFragment })
        activity.profileFromList("Laura Vidal")

        // Opening the profile enqueues the work without help from the test; the test waits for it
        // because runUniqueWork needs exactly one request.
        assertTrue(idleUntil { WorkManager.getInstance(app).getWorkInfosForUniqueWork("sendStatistics").get().isNotEmpty() })
        runUniqueWork(app, "sendStatistics")

        assertTrue(idleUntil { server.log.any { it.startsWith("profile views of +34600123457: ") } })
        // The part after the colon is a comma-separated list, such as expert-1 x1, expert-2 x3,
        // and the opened profile must appear in it with a count of one.
        assertTrue("expert-1 x1" in server.log.last { it.startsWith("profile views") }.substringAfter(": ").split(", "))
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
