package net.zennorel.ui.main

import app.chat.HomeFragment as ChatHomeFragment
import onboarding.OnboardingFragment
import app.callback.ProfileEditFragment
import ui.main.StartScreen

/**
 * Routes each start screen value to its screen.
 */
class ScreenSwitchHandler(private val activity: MainActivity) : (StartScreen) -> Unit {

    override fun invoke(screen: StartScreen) {
        // CATEGORIES and CHOOSE_THERAPIST lead to the same first choose screen; CHATS switches the bottom navigation
        // tab instead of replacing a fragment.
        when (screen) {
            StartScreen.ONBOARDING -> activity.fragmentNavigator.replaceFragment(OnboardingFragment(), addToBackStack = false)
            StartScreen.CREATE_USER -> activity.fragmentNavigator.replaceFragment(ProfileEditFragment(), addToBackStack = false)
            StartScreen.CATEGORIES -> activity.fragmentNavigator.showFirstChoose()
            StartScreen.CHOOSE_THERAPIST -> activity.fragmentNavigator.showFirstChoose()
            StartScreen.CHATS -> activity.bottomNavHelper.select(ChatHomeFragment::class)
        }
    }
}
