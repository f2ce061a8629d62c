/*
 * Starts MainActivity against a StandInServer and checks three cases. With no session the first
 * screen is the onboarding. The offline bar follows the network state. A locked passcode in the
 * profile brings up the PIN dialog. shownTexts walks the view tree depth first and collects the
 * non-blank texts of shown TextViews, which the first test prints together with the fragment's
 * class. This class also shuts its server down after its tests.
 */
package net.zennorel.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.ServiceLocator
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.setOnline
import net.zennorel.startApp
import net.zennorel.ui.passcode.PasscodeDialogFragment
import onboarding.OnboardingFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/**
 * The app's start, as the README's start command runs it: the stand-in server with its seed data,
 * the device online, then MainActivity as the launcher opens it. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as App

    private fun start() = startApp()

    // The texts a user sees on a screen, in the order of its views
    private fun shownTexts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        !view.isShown -> emptyList()
        // Buttons are TextViews too, so their labels are collected as well.
        view is TextView -> listOf(view.text.toString()).filter(String::isNotBlank)
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun withoutASessionTheStartOpensTheOnboarding() {
        val activity = start()

        val screen = activity.fragmentNavigator.getCurrentFragment()
        println("First screen: ${screen!!::class.java.name}")
        shownTexts(screen.requireView()).forEach { println("  shows: $it") }
        assertTrue(screen is OnboardingFragment)
        // The offline bar starts gone while the device is online.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewOverlay).visibility)
    }

    @Test
    fun losingTheNetworkShowsTheOfflineBarAndGettingItBackHidesIt() {
        val activity = start()
        val bar = activity.findViewById<View>(R.id.viewOverlay)

        setOnline(false)
        // Losing the network must make the bar visible within the wait.
        assertTrue(idleUntil { bar.visibility == View.VISIBLE })

        setOnline(true)
        assertTrue(idleUntil { bar.visibility == View.GONE })
    }

    @Test
    fun aLockedPasscodeAsksForThePinWhenTheAppComesToTheForeground() {
        // The token is stored before start, so the activity already finds it when it comes to the
        // foreground.
        ServiceLocator.getProfileRepository(app).setToken("1234:true")

        val activity = start()

        val tag = PasscodeDialogFragment::class.java.canonicalName
        // The dialog is found under a tag equal to its class's canonical name.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(tag) is PasscodeDialogFragment)
    }

    companion object {
        private val server = StandInServer()

        // Before App starts, so that ServiceLocator builds its clients for the stand-in
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.shutdown()
    }
}
