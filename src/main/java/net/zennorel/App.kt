/*
 * Sets up the process in onCreate: Firebase first, then the error logger, the support SDK,
 * Facebook and AppsFlyer, then the activity tracker and the process lifecycle observer.
 * applicationScope is shared by the socket and therapist repositories and the observer, so their
 * work is tied to the process rather than to a screen. promptAlarmScheduler is built at
 * construction but needs its init call before use.
 */
package net.zennorel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import app.di.ServiceLocator
import app.lifecycle.ActivityTracker
import app.lifecycle.AppLifecycleObserver
import app.lifecycle.AttributionListener
import app.passcode.SetPasscodeRequestUseCase
import app.scope.AppScope
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import net.zennorel.data.source.remote.ServerHosts

/**
 * The application: it starts the SDKs and registers the process hooks. The services themselves
 * are built on first use by ServiceLocator.
 */
open class App : Application(), Configuration.Provider {

    val tag: String = "App"

    /** Work that outlives any screen runs here. */
    val applicationScope = AppScope()

    /** The last started activity, kept by ActivityTracker. */
    var currentActivity: Activity? = null

    val promptAlarmScheduler = PromptAlarmScheduler(this)

    /** WorkManager starts on its first use; the app's one process is named after its package. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        // super.onCreate runs before any SDK starts so the Application is fully set up first.
        super.onCreate()
        // Options come from the google_* resources.
        FirebaseApp.initializeApp(this)
        // Sentry is started by the error logger; its DSN is in the manifest.
        ServiceLocator.getErrorLogger(this)
        ServiceLocator.getSupportManager(this).initSdk()
        // With the zennorel.server setting Facebook's host is out of reach too: its background
        // work (settings fetch, event upload) is not run.
        if (System.getProperty(ServerHosts.PROPERTY) != null) FacebookSdk.setExecutor {}
        // This runs after the optional setExecutor call, so when the property is set the SDK's
        // start-up tasks go to the executor that drops them.
        FacebookSdk.sdkInitialize(this)
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, AttributionListener(this), this)
        // With the zennorel.server setting the app talks to the stand-in servers only, where
        // AppsFlyer has no host, so it stays stopped.
        AppsFlyerLib.getInstance().stop(System.getProperty(ServerHosts.PROPERTY) != null, this)
        // A stop with true keeps this start from sending anything; when the property is absent,
        // stop(false) lets it run normally.
        AppsFlyerLib.getInstance().start(this)
        registerActivityLifecycleCallbacks(ActivityTracker(this))
        // Fetched once and passed to both the observer and SetPasscodeRequestUseCase.
        val profileRepository = ServiceLocator.getProfileRepository(this)
        val workManager = ServiceLocator.getWorkManager(this)
        // The observer receives process-wide foreground and background events, not per-activity
        // ones.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppLifecycleObserver(
                scope = applicationScope,
                profileRepository = profileRepository,
                socketRepository = ServiceLocator.getSocketRepository(this, applicationScope),
                therapistRepository = ServiceLocator.getTherapistRepository(this, applicationScope),
                workManager = workManager,
                setPasscodeRequestUseCase = SetPasscodeRequestUseCase(profileRepository, workManager)
            )
        )
    }

    companion object {
        private const val APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
    }
}
