package net.zennorel.ui.main

import android.os.Looper
import androidx.startup.InitializationProvider
import app.di.ServiceLocator
import net.zennorel.App
import net.zennorel.ui.passcode.PasscodeDialogFragment
import onboarding.OnboardingFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // As a device starts the process: the manifest's startup provider (the process lifecycle), then
    // the launcher activity.
    private fun start(): MainActivity {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "net.zennorel.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun withoutASessionTheStartOpensTheOnboarding() {
        val activity = start()

        assertTrue(activity.fragmentNavigator.getCurrentFragment() is OnboardingFragment)
    }

    @Test
    fun aLockedPasscodeAsksForThePinWhenTheAppComesToTheForeground() {
        ServiceLocator.getProfileRepository(app).setToken("1234:true")

        val activity = start()

        val tag = PasscodeDialogFragment::class.java.canonicalName
        assertTrue(activity.supportFragmentManager.findFragmentByTag(tag) is PasscodeDialogFragment)
    }
}
