package net.zennorel.ui.main

import app.di.ServiceLocator
import net.zennorel.App
import net.zennorel.startApp
import net.zennorel.ui.passcode.PasscodeDialogFragment
import onboarding.OnboardingFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start: MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as App

    private fun start() = startApp()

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
